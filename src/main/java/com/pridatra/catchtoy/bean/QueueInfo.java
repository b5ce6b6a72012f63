/*
 * Holds three ints describing a queue state and carries them between Android components as a
 * Parcelable. The ints are written and read in a fixed order: status, queuingNumber,
 * myQueuingIndex.
 */
package com.pridatra.catchtoy.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QueueInfo implements Parcelable {

    private int status;
    private int queuingNumber;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor; because all three are ints, swapping two writes
     * would silently swap those values on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeInt(this.queuingNumber);
        dest.writeInt(this.myQueuingIndex);
    }

    /**
     * The class declares no public constructor, so outside the package and subclasses new
     * instances come only from a Parcel via CREATOR.
     */
    protected QueueInfo(Parcel in) {
        this.status = in.readInt();
        this.queuingNumber = in.readInt();
        this.myQueuingIndex = in.readInt();
    }

    public static final Creator<QueueInfo> CREATOR = new Creator<QueueInfo>() {
        @Override
        public QueueInfo createFromParcel(Parcel source) {
            return new QueueInfo(source);
        }

        @Override
        public QueueInfo[] newArray(int size) {
            return new QueueInfo[size];
        }
    };
}
