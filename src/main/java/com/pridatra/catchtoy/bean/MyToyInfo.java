/*
 * Maps a paged list response onto Java objects through Gson @SerializedName keys: a user block, a
 * text field, paging details and a list of won items. Only the list items are Parcelable, so a
 * single item can go into an Intent or Bundle while the outer object cannot be parcelled as a
 * whole. Items can also be turned back into JSON with Gson.
 */
package com.pridatra.catchtoy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyToyInfo {

    @SerializedName("userArr")
    public UserArrBean userArr;
    /**
     * The JSON key copywriting is stored under the Java name tips; the field may be renamed, but
     * the annotation value must stay.
     */
    @SerializedName("copywriting")
    public String tips;
    @SerializedName("pages")
    public PagesBean pages;
    @SerializedName("wawaList")
    public List<WawaListBean> wawaList;

    /**
     * Mixes types: the two param fields and totalCount are Strings, while pageSize, currentPage
     * and PageCount are ints that stay 0 when absent.
     */
    public static class PagesBean {

        @SerializedName("pageParam")
        public String pageParam;
        @SerializedName("pageSizeParam")
        public String pageSizeParam;
        @SerializedName("totalCount")
        public String totalCount;
        @SerializedName("pageSize")
        public int pageSize;
        @SerializedName("currentPage")
        public int currentPage;
        /**
         * The key is matched exactly, capital P included, so its case must not change.
         */
        @SerializedName("PageCount")
        public int PageCount;


    }

    public static class WawaListBean implements Parcelable {

        @SerializedName("id")
        public String id;
        @SerializedName("goods_id")
        public String goodsId;
        @SerializedName("created_at")
        public String createdAt;
        @SerializedName("goodsName")
        public String goodsName;
        @SerializedName("coin")
        public String coin;
        @SerializedName("goodsImage")
        public String goodsImage;
        @SerializedName("status")
        public String status;
        @SerializedName("statusText")
        public String statusText;

        /**
         * expressStatus and sf are ints while status is a String, so the status values are read
         * and parcelled as different types.
         */
        @SerializedName("expressStatus")
        public int expressStatus;
        @SerializedName("expressStatusText")
        public String expressStatusText;
        @SerializedName("sf")
        public int sf;


        /**
         * Reads eleven values in the sequence writeToParcel writes them: nine Strings, with ints
         * in the ninth and eleventh slots; a mismatch would shift every later value.
         */
        protected WawaListBean(Parcel in) {
            this.id = in.readString();
            this.goodsId = in.readString();
            this.goodsName = in.readString();
            this.goodsImage = in.readString();
            this.coin = in.readString();
            this.status = in.readString();
            this.statusText = in.readString();
            this.createdAt = in.readString();
            this.expressStatus = in.readInt();
            this.expressStatusText = in.readString();
            this.sf = in.readInt();
        }

        public String toJson() {
            return new Gson().toJson(this);
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.goodsId);
            dest.writeString(this.goodsName);
            dest.writeString(this.goodsImage);
            dest.writeString(this.coin);
            dest.writeString(this.status);
            dest.writeString(this.statusText);
            dest.writeString(this.createdAt);
            dest.writeInt(this.expressStatus);
            dest.writeString(this.expressStatusText);
            dest.writeInt(this.sf);
        }

        public static final Creator<WawaListBean> CREATOR = new Creator<WawaListBean>() {
            @Override
            public WawaListBean createFromParcel(Parcel source) {
                return new WawaListBean(source);
            }

            @Override
            public WawaListBean[] newArray(int size) {
                return new WawaListBean[size];
            }
        };
    }

    public static class UserArrBean {

        @SerializedName("id")
        public String id;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("avatar")
        public String avatar;
    }
}
