package com.pridatra.catchtoy.bean;

import java.util.List;

/**
 * The "broadcast" socket message: a bubble made of parts, shown on the left bar for type 1 and
 * on the right bar otherwise.
 */
public class NotificationData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Any type other than 1 goes to the right bar, including a missing type, which Gson leaves
         * at 0.
         */
        private int type;
        /**
         * Parts keep their JSON order, which is the order they appear in the bubble.
         */
        private List<MessageBean> message;

        public int getType() {
            return type;
        }

        public List<MessageBean> getMessage() {
            return message;
        }

        /**
         * One part of the bubble: type 0 text, 1 avatar URL, 2 image URL, held in content.
         */
        public static class MessageBean {

            private int type;
            private String content;

            public int getType() {
                return type;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
