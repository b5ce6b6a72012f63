package com.pridatra.catchtoy.bean;

/**
 * Socket message that moves the claw or grabs ("gameControl"). WSManager reads it back to find
 * the game token of a grab already sent.
 */
public class ControlPack {

    /**
     * Gson writes these fields with their names as keys, so renaming one changes the message.
     */
    private String action;
    private String from;
    private String to;
    private long sendAt;
    private String signType;
    private String sign;
    private DataBean data;
    /**
     * code and info complete the same frame as HeadPack; a control leaves them at 0 and null
     * unless set.
     */
    private int code;
    private String info;

    public void setAction(String action) {
        this.action = action;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setSendAt(long sendAt) {
        this.sendAt = sendAt;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * The getter lets a parsed grab give back its token.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * control must stay the first field: Gson writes fields in declaration order, and WSManager
     * spots a grab by the text {"control":"go".
     */
    public static class DataBean {

        private String control;
        private String userId;
        private String roomId;
        private String deviceCode;
        /**
         * token is the game token from gameInitOK (OrderInfo.DataBean); without it the control
         * names no game.
         */
        private String token;

        public void setControl(String control) {
            this.control = control;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public void setDeviceCode(String deviceCode) {
            this.deviceCode = deviceCode;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
