/*
 * Holds one user's standing in a contest (fees, game counts, prize, time, status, rank and bonus)
 * and can be passed between Android components as a Parcelable. writeToParcel writes the twelve
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. Every field except contest_rank is kept as a String, so any numeric meaning is
 * left to callers.
 */
package com.pridatra.catchtoy.bean.contest;

import android.os.Parcel;
import android.os.Parcelable;

public class RankData implements Parcelable{

    private String id;
    private String user_id;
    private String contest_id;
    private String ticket_fee;
    private String game_num;
    private String game_use;
    private String prize_yes;
    private String time_total;
    private String status;
    private String created_at;
    /**
     * The only numeric field; it goes through writeInt/readInt and is 0 when no value was set.
     */
    private int contest_rank;
    private String rank_bonus;

    /**
     * The only declared constructor; it must read fields in exactly the order writeToParcel writes
     * them, since adding, removing or reordering one on a single side shifts every later value
     * into the wrong field.
     */
    protected RankData(Parcel in) {
        id = in.readString();
        user_id = in.readString();
        contest_id = in.readString();
        ticket_fee = in.readString();
        game_num = in.readString();
        game_use = in.readString();
        prize_yes = in.readString();
        time_total = in.readString();
        status = in.readString();
        created_at = in.readString();
        contest_rank = in.readInt();
        rank_bonus = in.readString();
    }

    /**
     * Required by the Parcelable contract: Android uses it to rebuild instances from a Parcel and
     * to allocate typed arrays of them.
     */
    public static final Creator<RankData> CREATOR = new Creator<RankData>() {
        @Override
        public RankData createFromParcel(Parcel in) {
            return new RankData(in);
        }

        @Override
        public RankData[] newArray(int size) {
            return new RankData[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getContest_id() {
        return contest_id;
    }

    public void setContest_id(String contest_id) {
        this.contest_id = contest_id;
    }

    public String getTicket_fee() {
        return ticket_fee;
    }

    public void setTicket_fee(String ticket_fee) {
        this.ticket_fee = ticket_fee;
    }

    public String getGame_num() {
        return game_num;
    }

    public void setGame_num(String game_num) {
        this.game_num = game_num;
    }

    public String getGame_use() {
        return game_use;
    }

    public void setGame_use(String game_use) {
        this.game_use = game_use;
    }

    public String getPrize_yes() {
        return prize_yes;
    }

    public void setPrize_yes(String prize_yes) {
        this.prize_yes = prize_yes;
    }

    public String getTime_total() {
        return time_total;
    }

    public void setTime_total(String time_total) {
        this.time_total = time_total;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getContest_rank() {
        return contest_rank;
    }

    public void setContest_rank(int contest_rank) {
        this.contest_rank = contest_rank;
    }

    public String getRank_bonus() {
        return rank_bonus;
    }

    public void setRank_bonus(String rank_bonus) {
        this.rank_bonus = rank_bonus;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored; strings go through writeString, which also accepts null, and
     * contest_rank goes through writeInt as the eleventh value, matching the constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(user_id);
        parcel.writeString(contest_id);
        parcel.writeString(ticket_fee);
        parcel.writeString(game_num);
        parcel.writeString(game_use);
        parcel.writeString(prize_yes);
        parcel.writeString(time_total);
        parcel.writeString(status);
        parcel.writeString(created_at);
        parcel.writeInt(contest_rank);
        parcel.writeString(rank_bonus);
    }
}
