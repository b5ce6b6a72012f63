/*
 * Holds one toy's id, name, image, coin cost and three room counts, and moves them three ways: to
 * JSON via Gson, from a JSON string via org.json with per-key defaults, and between Android
 * components as a Parcelable. The Parcel write order and the Parcel constructor's read order are
 * identical.
 */
package com.pridatra.catchtoy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.pridatra.catchtoy.AppException;
import com.pridatra.catchtoy.network.VolleyHttp;
import com.pridatra.catchtoy.util.DebugLog;

import org.json.JSONObject;

// 娃娃机信息封装
public class ToyInfo implements Parcelable {
    public String id;
    public String name;
    public String image;
    public int coin;
    public int inuseRoomNumber;
    public int totalRoomNumber;
    public int freeRoomNumber;

    public ToyInfo() {
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Parses through VolleyHttp.parseJsonObject and copies each key with optString or optInt, so a
     * missing key gives a default instead of throwing; for example, a payload without
     * freeRoomNumber still yields an object whose freeRoomNumber is 0.
     */
    public static ToyInfo fromJsonString(String json)  {
        ToyInfo toyInfo = new ToyInfo();
        try {
            JSONObject jsonObject = VolleyHttp.parseJsonObject(json);
            toyInfo.id = jsonObject.optString("id");
            toyInfo.name = jsonObject.optString("name");
            toyInfo.image = jsonObject.optString("image");
            toyInfo.coin = jsonObject.optInt("coin");
            toyInfo.inuseRoomNumber = jsonObject.optInt("inuseRoomNumber");
            toyInfo.totalRoomNumber = jsonObject.optInt("totalRoomNumber");
            toyInfo.freeRoomNumber = jsonObject.optInt("freeRoomNumber");
        } catch (AppException ex) {
            // The failure is logged and swallowed, and the method still returns the ToyInfo it
            // created, so the result is never null; its fields keep their defaults, null Strings
            // and 0 ints.
            DebugLog.logError("ToyInfo", ex.getMessage());
        }

        return toyInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeInt(this.coin);
        dest.writeInt(this.inuseRoomNumber);
        dest.writeInt(this.totalRoomNumber);
        dest.writeInt(this.freeRoomNumber);
    }

    protected ToyInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.coin = in.readInt();
        this.inuseRoomNumber = in.readInt();
        this.totalRoomNumber = in.readInt();
        this.freeRoomNumber = in.readInt();
    }

    public static final Parcelable.Creator<ToyInfo> CREATOR = new Parcelable.Creator<ToyInfo>() {
        @Override
        public ToyInfo createFromParcel(Parcel source) {
            return new ToyInfo(source);
        }

        @Override
        public ToyInfo[] newArray(int size) {
            return new ToyInfo[size];
        }
    };
}
