/*
 * Holds the server's mailing data: a read-only list of caught toys and one saved delivery address.
 * Only the address has setters and a toJson, so it can be edited or swapped through setExpressArr
 * and then written back out as JSON for the local cache.
 */
package com.pridatra.catchtoy.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * The toys that can be mailed and the user's saved address.
 */
public class PostToyInfo {

    /**
     * Under Gson each of these is null when its key is missing from the parsed JSON, so check both
     * before use.
     */
    private List<ListArrBean> listArr;
    private ExpressArrBean expressArr;

    public List<ListArrBean> getListArr() {
        return listArr;
    }

    public ExpressArrBean getExpressArr() {
        return expressArr;
    }

    /**
     * Replaces the whole address object, and anyone still holding the old reference keeps the old
     * values.
     */
    public void setExpressArr(ExpressArrBean expressArr) {
        this.expressArr = expressArr;
    }

    /**
     * A caught toy; keys as in MyToyInfo.WawaListBean.
     */
    public static class ListArrBean {

        private String id;
        private String goods_id;
        private String goodsName;
        private String goodsImage;
        /**
         * coin stays the server's string; parse it before doing any arithmetic on it.
         */
        private String coin;
        /**
         * When the key is absent, Gson leaves sf at 0, which reads the same as a toy sent by
         * normal post.
         */
        private int sf;

        public String getId() {
            return id;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsImage() {
            return goodsImage;
        }

        public String getCoin() {
            return coin;
        }

        public int getSf() {
            return sf;
        }
    }

    /**
     * The delivery address; an empty contact_person means none is saved. Also cached locally as
     * its JSON form.
     */
    public static class ExpressArrBean {

        private String contact_person;
        private String tel;
        private String province;
        private String city;
        private String area;
        private String address;
        private String remark;

        public String getContact_person() {
            return contact_person;
        }

        public void setContact_person(String contact_person) {
            this.contact_person = contact_person;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        /**
         * Makes a new Gson on each call and writes each non-null field under its Java name, for
         * example contact_person, so the text can be read back with fromJson into ExpressArrBean.
         * Renaming a field stops older cached text from reading back into it.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }
    }
}
