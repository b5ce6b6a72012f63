package com.pridatra.catchtoy.bean;

import java.util.List;

/**
 * Who is in a room: the player at the machine (id 0 when nobody plays), the watchers and the
 * room's queue state. Comes from the room user list and from "userList" socket messages.
 */
public class RoomArrInfo {

    private String roomId;
    /**
     * Same type as RoomInfo's roomStat, so it can be passed straight to
     * RoomInfo.RoomInfoBean.setRoomStat.
     */
    private RoomInfo.RoomInfoBean.RoomStatBean roomStat;
    private UserBean inuseUser;
    /**
     * userCount is a separate field; it is not computed from userList.
     */
    private int userCount;
    /**
     * Null when the message has no userList; Gson leaves missing keys null.
     */
    private List<UserBean> userList;

    public String getRoomId() {
        return roomId;
    }

    public RoomInfo.RoomInfoBean.RoomStatBean getRoomStat() {
        return roomStat;
    }

    public UserBean getInuseUser() {
        return inuseUser;
    }

    public int getUserCount() {
        return userCount;
    }

    public List<UserBean> getUserList() {
        return userList;
    }

    public static class UserBean {

        private int id;
        private String avatar;
        private String nickname;

        public int getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
