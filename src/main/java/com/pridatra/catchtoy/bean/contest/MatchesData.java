/*
 * Gson target for a page of contests. Each ContestListBean keeps its fields as received, along
 * with nested prize and ticket objects. It moves between screens by writing its whole Gson JSON
 * into a Parcel and rebuilding itself from that one string, so the Parcel format is the JSON of
 * the current fields.
 */
package com.pridatra.catchtoy.bean.contest;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * A page of the contest list.
 */
public class MatchesData {

    /**
     * Null when the page JSON has no contestList key.
     */
    private List<ContestListBean> contestList;

    public List<ContestListBean> getContestList() {
        return contestList;
    }

    /**
     * One contest. Times (*_at) are Unix seconds as strings; status "4"/"6" ended, "5" cancelled,
     * "7" before sign-up, "8" sign-up, "9" waiting, "10" playing. userTicket is the user's own
     * ticket, id "0" when not signed up. Passed between screens as a Parcelable that carries the
     * JSON form.
     */
    public static class ContestListBean implements Parcelable {

        private String id;
        private String name;
        private String status;
        private String hint;
        private String ticket_fee;
        private String ticket_max;
        /**
         * ticketCount is an int while ticket_max is a String, so parse ticket_max before comparing
         * them; if absent, ticketCount reads 0.
         */
        private int ticketCount;
        private String game_num;
        private String game_time;
        private String ticket_start_at;
        private String game_start_at;
        private String game_end_at;
        private RankBonusBean rankBonus;
        private UserTicketBean userTicket;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getHint() {
            return hint;
        }

        public String getTicket_fee() {
            return ticket_fee;
        }

        public String getTicket_max() {
            return ticket_max;
        }

        public int getTicketCount() {
            return ticketCount;
        }

        public String getGame_num() {
            return game_num;
        }

        public String getGame_time() {
            return game_time;
        }

        public String getTicket_start_at() {
            return ticket_start_at;
        }

        public String getGame_start_at() {
            return game_start_at;
        }

        public String getGame_end_at() {
            return game_end_at;
        }

        public RankBonusBean getRankBonus() {
            return rankBonus;
        }

        public UserTicketBean getUserTicket() {
            return userTicket;
        }

        /**
         * Gson includes every non-transient field, nested beans too, so a new field travels
         * through the Parcel with no extra code; null fields are left out and come back null.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        /**
         * Gson returns null for a null or empty string and throws JsonSyntaxException on malformed
         * JSON.
         */
        public static ContestListBean fromJsonString(String json) {
            return new Gson().fromJson(json, ContestListBean.class);
        }

        /**
         * The prize texts of places one to five.
         */
        public static class RankBonusBean {

            private String first;
            private String second;
            private String three;
            private String four;
            private String five;

            public String getFirst() {
                return first;
            }

            public String getSecond() {
                return second;
            }

            public String getThree() {
                return three;
            }

            public String getFour() {
                return four;
            }

            public String getFive() {
                return five;
            }
        }

        /**
         * status "0" means paid but not checked in.
         */
        public static class UserTicketBean {

            private String id;
            private String user_id;
            private String status;

            public String getId() {
                return id;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getStatus() {
                return status;
            }
        }

        @Override
        public int describeContents() {
            // Only a string is written, with no file descriptors, so there are no special contents
            // to flag.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The whole object goes out as one string, so createFromParcel must read exactly one
            // string back; any further writes here need matching reads in the same order.
            dest.writeString(toJson());
        }

        public static final Creator<ContestListBean> CREATOR = new Creator<ContestListBean>() {
            @Override
            public ContestListBean createFromParcel(Parcel source) {
                // Builds a new object from the JSON, so the receiver gets a copy and not the
                // sender's instance.
                return fromJsonString(source.readString());
            }

            @Override
            public ContestListBean[] newArray(int size) {
                return new ContestListBean[size];
            }
        };
    }
}
