package com.pridatra.catchtoy.bean;

import java.util.List;

/**
 * The recent winners of one room.
 */
public class RoomCatchHistoryBean {

    /**
     * Null when the answer has no grabList; Gson leaves missing keys null.
     */
    private List<GrabListBean> grabList;

    public List<GrabListBean> getGrabList() {
        return grabList;
    }

    /**
     * timeText is shown as sent, already formatted by the server.
     */
    public static class GrabListBean {

        private String nickname;
        private String avatar;
        private String timeText;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getTimeText() {
            return timeText;
        }
    }
}
