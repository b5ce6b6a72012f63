package com.pridatra.catchtoy.bean;

import java.util.List;

/**
 * A page of the coin record: the current balance and the changes of this page. The list key is
 * spelled "coninList" as the getter callers use names it.
 */
public class CoinRecord {

    private String total_coin;
    /**
     * The field name must stay coninList: Gson maps the JSON key by field name, so correcting the
     * spelling breaks parsing.
     */
    private List<ConinListBean> coninList;

    public String getTotal_coin() {
        return total_coin;
    }

    public List<ConinListBean> getConinList() {
        return coninList;
    }

    /**
     * One change of the balance: what it was for, the signed amount, created_at in Unix seconds.
     */
    public static class ConinListBean {

        private String remark;
        private String coin;
        /**
         * created_at is in seconds; multiply by 1000 for Java time, e.g. 60 s is 60000 ms.
         */
        private String created_at;

        public String getRemark() {
            return remark;
        }

        public String getCoin() {
            return coin;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
