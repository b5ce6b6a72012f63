/*
 * Holds a target to open as four values, which are set through the setters, copied from a
 * start-screen ad, or rebuilt from a Parcel. writeToParcel and the Parcel constructor are a
 * matched pair: both walk title, image, toCode, toData in that order, and Android calls CREATOR to
 * get the copy back.
 */
package com.pridatra.catchtoy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A target to open: toCode picks the screen, toData carries its data (see ThemeInfo.AdInfo); the
 * image is what a popup shows for it. Travels as a Parcelable in fragment arguments.
 */
public class ActivityInfo implements Parcelable {

    private String title;
    private String image;
    private int toCode;
    private String toData;

    public ActivityInfo() {
    }

    /**
     * Takes over the target of the start screen's ad.
     */
    public ActivityInfo(ThemeInfo.AdInfo adInfo) {
        this.title = adInfo.getTitle();
        this.image = adInfo.getImage();
        this.toCode = adInfo.getToCode();
        this.toData = adInfo.getToData();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getToCode() {
        return toCode;
    }

    public void setToCode(int toCode) {
        this.toCode = toCode;
    }

    public String getToData() {
        return toData;
    }

    public void setToData(String toData) {
        this.toData = toData;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor; title and image are both plain
        // strings, so swapping them would quietly mix them up on the receiving side.
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeInt(this.toCode);
        dest.writeString(this.toData);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them; a null string written
     * with writeString comes back as null.
     */
    protected ActivityInfo(Parcel in) {
        this.title = in.readString();
        this.image = in.readString();
        this.toCode = in.readInt();
        this.toData = in.readString();
    }

    public static final Creator<ActivityInfo> CREATOR = new Creator<ActivityInfo>() {
        @Override
        public ActivityInfo createFromParcel(Parcel source) {
            return new ActivityInfo(source);
        }

        @Override
        public ActivityInfo[] newArray(int size) {
            // The array's slots start null and are filled by the caller.
            return new ActivityInfo[size];
        }
    };
}
