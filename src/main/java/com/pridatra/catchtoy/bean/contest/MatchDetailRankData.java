/*
 * Gson target for one page of contest ranking: rankList holds one RankListBean per ranked user,
 * and everything is read through getters.
 */
package com.pridatra.catchtoy.bean.contest;

import java.util.List;

/**
 * A page of a contest's ranking, best first.
 */
public class MatchDetailRankData {

    /**
     * Null rather than empty when the JSON has no rankList key, because Gson leaves absent fields
     * unset; check for null before iterating.
     */
    private List<RankListBean> rankList;

    public List<RankListBean> getRankList() {
        return rankList;
    }

    /**
     * Counts as strings like RankData; time_total is in seconds.
     */
    public static class RankListBean {

        private String nickname;
        private String avatar;
        private String game_use;
        private String prize_yes;
        private String time_total;
        private String rank_bonus;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGame_use() {
            return game_use;
        }

        public String getPrize_yes() {
            return prize_yes;
        }

        public String getTime_total() {
            return time_total;
        }

        public String getRank_bonus() {
            return rank_bonus;
        }
    }
}
