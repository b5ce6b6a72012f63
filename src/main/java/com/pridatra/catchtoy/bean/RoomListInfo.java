/*
 * Parses a list of rooms, each with an id, a picture and the same queue-state type that RoomInfo
 * and RoomArrInfo use.
 */
package com.pridatra.catchtoy.bean;

import java.util.List;

/**
 * The machine rooms of one toy (or one contest, see MatchRoomListInfo).
 */
public class RoomListInfo {

    private List<RoomListBean> roomList;

    public List<RoomListBean> getRoomList() {
        return roomList;
    }

    public static class RoomListBean {

        private String id;
        private String pic;
        private RoomInfo.RoomInfoBean.RoomStatBean roomStat;

        public String getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public RoomInfo.RoomInfoBean.RoomStatBean getRoomStat() {
            return roomStat;
        }

        /**
         * Because the type is shared, a state object taken from RoomInfo or RoomArrInfo can be set
         * here directly.
         */
        public void setRoomStat(RoomInfo.RoomInfoBean.RoomStatBean roomStat) {
            this.roomStat = roomStat;
        }
    }
}
