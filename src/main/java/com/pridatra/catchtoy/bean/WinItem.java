/*
 * Pairs a URL string with a selection flag and passes both between Android components as a
 * Parcelable; the public constructor sets only the URL, leaving mSelect false.
 */
package com.pridatra.catchtoy.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WinItem implements Parcelable {
    public boolean mSelect;
    public String mUrl;

    public WinItem(String url) {
        mUrl = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUrl);
        // The flag travels as byte 1 or 0 after the URL, and the Parcel constructor treats any
        // nonzero byte as true.
        dest.writeByte(this.mSelect ? (byte) 1 : (byte) 0);
    }

    protected WinItem(Parcel in) {
        this.mUrl = in.readString();
        this.mSelect = in.readByte() != 0;
    }

    public static final Parcelable.Creator<WinItem> CREATOR = new Parcelable.Creator<WinItem>() {
        @Override
        public WinItem createFromParcel(Parcel source) {
            return new WinItem(source);
        }

        @Override
        public WinItem[] newArray(int size) {
            return new WinItem[size];
        }
    };
}
