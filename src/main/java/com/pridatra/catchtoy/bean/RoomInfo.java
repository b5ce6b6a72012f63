package com.pridatra.catchtoy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * Everything a play screen needs about one machine room: the room and its queue, the machine's
 * cameras, the toy and the game timings. Passed between screens as a Parcelable that carries the
 * JSON form.
 */
public class RoomInfo implements Parcelable {

    /**
     * Any of the four parts is null when the JSON lacks it, so check each before reading it.
     */
    private RoomInfoBean roomInfo;
    private MachineInfoBean machineInfo;
    private GoodsInfoBean goodsInfo;
    private GameInfoBean gameInfo;

    public RoomInfoBean getRoomInfo() {
        return roomInfo;
    }

    public MachineInfoBean getMachineInfo() {
        return machineInfo;
    }

    public GoodsInfoBean getGoodsInfo() {
        return goodsInfo;
    }

    public GameInfoBean getGameInfo() {
        return gameInfo;
    }

    /**
     * Uses a new Gson each call. The Parcel carries this string, so every field must be something
     * Gson can write and read back.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public static class RoomInfoBean {

        private String id;
        private RoomStatBean roomStat;

        public String getId() {
            return id;
        }

        public RoomStatBean getRoomStat() {
            return roomStat;
        }

        /**
         * roomStat is replaced whole, e.g. by the roomStat of a RoomArrInfo.
         */
        public void setRoomStat(RoomStatBean roomStat) {
            this.roomStat = roomStat;
        }

        /**
         * status 0 idle, 1 playing, -1 stopped; myQueuingIndex -1 when this user is not queued,
         * 0 when it is the user's turn.
         */
        public static class RoomStatBean {

            private int status;
            private int queuingNumber;
            /**
             * Only -1 and 0 have a fixed meaning; other values come from the server as they are.
             */
            private int myQueuingIndex;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getQueuingNumber() {
                return queuingNumber;
            }

            public void setQueuingNumber(int queuingNumber) {
                this.queuingNumber = queuingNumber;
            }

            public int getMyQueuingIndex() {
                return myQueuingIndex;
            }

            public void setMyQueuingIndex(int myQueuingIndex) {
                this.myQueuingIndex = myQueuingIndex;
            }
        }
    }

    public static class MachineInfoBean {

        private List<CameraBean> camera;

        public List<CameraBean> getCamera() {
            return camera;
        }

        /**
         * location is "front", "top" or "right"; live is the stream URL (rtmp or http).
         */
        public static class CameraBean {

            private String location;
            private String live;

            public String getLocation() {
                return location;
            }

            public String getLive() {
                return live;
            }
        }
    }

    /**
     * The toy: coin is the price of one game, images the detail pictures.
     */
    public static class GoodsInfoBean {

        private String id;
        /**
         * coin is a string; parse it before comparing it with a balance.
         */
        private String coin;
        private String poster;
        private List<String> images;

        public String getId() {
            return id;
        }

        public String getCoin() {
            return coin;
        }

        public String getPoster() {
            return poster;
        }

        public List<String> getImages() {
            return images;
        }
    }

    /**
     * Seconds, as strings: game_end is the time for one game, wait_user how long the result
     * dialog waits for a retry.
     */
    public static class GameInfoBean {

        /**
         * Both must be parsed before use, e.g. "30" is 30 s or 30000 ms for a timer; text that is
         * not a number throws NumberFormatException.
         */
        private String game_end;
        private String wait_user;

        public String getGame_end() {
            return game_end;
        }

        public String getWait_user() {
            return wait_user;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object as one JSON string; CREATOR reads it back with Gson into the
        // same class.
        dest.writeString(toJson());
    }

    public static final Creator<RoomInfo> CREATOR = new Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel source) {
            // A null string gives null, and malformed JSON throws JsonSyntaxException; neither
            // gives an empty RoomInfo.
            return new Gson().fromJson(source.readString(), RoomInfo.class);
        }

        @Override
        public RoomInfo[] newArray(int size) {
            return new RoomInfo[size];
        }
    };
}
