/*
 * Describes one banner entry whose fields are all Strings, filled from JSON by Gson (a list or a
 * single object) or rebuilt from an Android Parcel when passed between components. Field names
 * serve directly as JSON keys because none carry @SerializedName, and the Parcel write and read
 * orders must stay in step.
 */
package com.pridatra.catchtoy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BannerItem implements Parcelable {

    public String banner_name;
    public String created_at;
    public String id;
    public String updated_at;
    public String banner_img;
    public String banner_url;
    public String banner_order;
    public String rec_status;

    /**
     * The anonymous TypeToken subclass keeps the generic ArrayList<BannerItem> type at runtime, so
     * Gson builds BannerItem elements instead of generic maps; a null input string gives null.
     */
    public static List<BannerItem> arrayBannerItemFromData(String str) {

        Type listType = new TypeToken<ArrayList<BannerItem>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static BannerItem objectFromData(String str) {

        return new Gson().fromJson(str, new TypeToken<BannerItem>() {
        }.getType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, name, img, url, order, status, created, updated, which is not the declaration
     * order; the Parcel constructor reads the same sequence, so a new field must go in at the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.banner_name);
        dest.writeString(this.banner_img);
        dest.writeString(this.banner_url);
        dest.writeString(this.banner_order);
        dest.writeString(this.rec_status);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
    }

    public BannerItem() {
    }

    protected BannerItem(Parcel in) {
        this.id = in.readString();
        this.banner_name = in.readString();
        this.banner_img = in.readString();
        this.banner_url = in.readString();
        this.banner_order = in.readString();
        this.rec_status = in.readString();
        this.created_at = in.readString();
        this.updated_at = in.readString();
    }

    public static final Parcelable.Creator<BannerItem> CREATOR = new Parcelable.Creator<BannerItem>() {
        @Override
        public BannerItem createFromParcel(Parcel source) {
            return new BannerItem(source);
        }

        @Override
        public BannerItem[] newArray(int size) {
            return new BannerItem[size];
        }
    };
}
