package com.pridatra.catchtoy.bean;

import java.util.List;

/**
 * A page of the user's games.
 */
public class GameHistoryInfo {

    /**
     * Null when the answer has no grabList, because Gson leaves missing keys null; check before
     * use.
     */
    private List<GrabListBean> grabList;

    public List<GrabListBean> getGrabList() {
        return grabList;
    }

    /**
     * One game: the toy played for, the result as text, created_at in Unix seconds.
     */
    public static class GrabListBean {

        private String goodsName;
        private String goodsImage;
        /**
         * statusText is display text; this bean has no result code to branch on.
         */
        private String statusText;
        private String created_at;

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsImage() {
            return goodsImage;
        }

        public String getStatusText() {
            return statusText;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
