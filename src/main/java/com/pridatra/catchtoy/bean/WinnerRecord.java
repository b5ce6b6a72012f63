/*
 * Describes one win with four Strings and an int id, built from JSON by Gson as a list or a single
 * object, turned back into JSON, or carried through a Parcel. Field names serve directly as JSON
 * keys because none carry @SerializedName.
 */
package com.pridatra.catchtoy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WinnerRecord implements Parcelable {

    public String complete_time;
    public String goods_name;
    public String nick_name;
    public String user_icon;
    public int winner_id;


    /**
     * The anonymous TypeToken keeps ArrayList<WinnerRecord> available at runtime so Gson produces
     * WinnerRecord elements; a record without winner_id keeps 0.
     */
    public static List<WinnerRecord> arrayWinnerRecordFromData(String str) {

        Type listType = new TypeToken<ArrayList<WinnerRecord>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static WinnerRecord objectFromData(String str) {

        return new Gson().fromJson(str, new TypeToken<WinnerRecord>() {
        }.getType());
    }


    public String toJson() {

        return new Gson().toJson(this);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four Strings and then the int, in the order the Parcel constructor reads them;
     * both must change together when a field is added.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.complete_time);
        dest.writeString(this.goods_name);
        dest.writeString(this.nick_name);
        dest.writeString(this.user_icon);
        dest.writeInt(this.winner_id);
    }

    public WinnerRecord() {
    }

    protected WinnerRecord(Parcel in) {
        this.complete_time = in.readString();
        this.goods_name = in.readString();
        this.nick_name = in.readString();
        this.user_icon = in.readString();
        this.winner_id = in.readInt();
    }

    public static final Creator<WinnerRecord> CREATOR = new Creator<WinnerRecord>() {
        @Override
        public WinnerRecord createFromParcel(Parcel source) {
            return new WinnerRecord(source);
        }

        @Override
        public WinnerRecord[] newArray(int size) {
            return new WinnerRecord[size];
        }
    };
}
