package com.pridatra.catchtoy.bean;

/**
 * End of a game (prize yes, prize no or game error); the action tells which, data which room and
 * user it is for. A won game also names the toy's poster, the picture the win screen shares.
 */
public class CatchResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * roomId and userId let a receiver drop a result meant for another room or user.
         */
        private String roomId;
        private String userId;
        /**
         * Check poster before sharing; only a won game is described as naming one.
         */
        private String poster;

        public String getRoomId() {
            return roomId;
        }

        public String getUserId() {
            return userId;
        }

        public String getPoster() {
            return poster;
        }
    }
}
