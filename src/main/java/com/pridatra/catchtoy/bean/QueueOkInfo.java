package com.pridatra.catchtoy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The "userWait" socket message: the user's turn has come in a room (contestId "0" for a normal
 * room) and is kept for waitUser seconds. Passed to the queue dialog as a Parcelable that carries
 * the JSON form.
 */
public class QueueOkInfo implements Parcelable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String roomId;
        /**
         * contestId is a string; compare it with "0" using equals, not as a number.
         */
        private String contestId;
        /**
         * waitUser is in seconds, e.g. 10 gives the user ten seconds to take the turn.
         */
        private int waitUser;

        public String getRoomId() {
            return roomId;
        }

        public String getContestId() {
            return contestId;
        }

        public int getWaitUser() {
            return waitUser;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole message goes through the Parcel as one JSON string. CREATOR parses it back, so
        // only what Gson writes survives.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<QueueOkInfo> CREATOR = new Creator<QueueOkInfo>() {
        @Override
        public QueueOkInfo createFromParcel(Parcel source) {
            // A null string gives null here, not an empty QueueOkInfo.
            return new Gson().fromJson(source.readString(), QueueOkInfo.class);
        }

        @Override
        public QueueOkInfo[] newArray(int size) {
            return new QueueOkInfo[size];
        }
    };
}
