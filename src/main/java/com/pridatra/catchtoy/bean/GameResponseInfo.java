package com.pridatra.catchtoy.bean;

/**
 * Answer to "gameInit" ("gameInitOK" or "gameInitError"): which room and user it is for.
 */
public class GameResponseInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * roomId and userId let a receiver drop an answer meant for another room or user.
         */
        private String roomId;
        private String userId;

        public String getRoomId() {
            return roomId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
