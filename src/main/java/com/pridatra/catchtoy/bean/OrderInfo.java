package com.pridatra.catchtoy.bean;

/**
 * The "gameInitOK" socket message kept for the running game: every control names its room,
 * device and game token.
 */
public class OrderInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * All three are copied into each control; a newer gameInitOK brings a new token that
         * replaces this one.
         */
        private String roomId;
        private String deviceCode;
        private String token;

        public String getRoomId() {
            return roomId;
        }

        public String getDeviceCode() {
            return deviceCode;
        }

        public String getToken() {
            return token;
        }
    }
}
