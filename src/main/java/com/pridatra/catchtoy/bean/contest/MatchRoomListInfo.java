/*
 * Room-list entry that extends RoomListInfo with one contest record, held as a
 * MatchesData.ContestListBean behind a plain getter and setter.
 */
package com.pridatra.catchtoy.bean.contest;

import com.pridatra.catchtoy.bean.RoomListInfo;

public class MatchRoomListInfo extends RoomListInfo {

    private MatchesData.ContestListBean contestArr;

    public void setContestArr(MatchesData.ContestListBean contestArr) {
        this.contestArr = contestArr;
    }

    public MatchesData.ContestListBean getContestArr() {
        return contestArr;
    }
}
