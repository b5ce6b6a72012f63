package com.pridatra.catchtoy.bean.contest;

import java.util.List;

/**
 * A page of a contest's signed-up users, in sign-up order.
 */
public class MatchDetailCheckInData {

    /**
     * Null when the answer has no ticketList key, since Gson leaves missing fields unset.
     */
    private List<TicketListBean> ticketList;

    public List<TicketListBean> getTicketList() {
        return ticketList;
    }

    /**
     * created_at is the sign-up time in Unix seconds.
     */
    public static class TicketListBean {

        private String nickname;
        private String avatar;
        /**
         * Seconds, not milliseconds: multiply by 1000 before building a Date.
         */
        private String created_at;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
