/*
 * Checks the contest machines list. open goes from the detail of the contest card at a given
 * position, through its playing image, to the rooms activity. enterFirstMachine waits for the two
 * machines and taps the first one. The tests cover the fee text and the two-column grid, the
 * extras handed to the play room, a reload while the first load is pending, and a contest with no
 * machines.
 */
package com.pridatra.catchtoy.activity.contest;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.RoomInfo;
import com.pridatra.catchtoy.bean.contest.MatchesData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

public class MatchRoomsActivityTest extends AppTest {

    /** From home as a new user: the list, the contest card at this position, its action button. */
    static MatchRoomsActivity open(String openid, int position) throws Exception {
        // Row 0 of the detail holds the playing image that leads to the rooms list; position
        // chooses which contest's detail opens.
        MatchDetailActivityTest.row(MatchDetailActivityTest.open(openid, position).get(), 0)
                .findViewById(R.id.playing_image).performClick();
        // waitForStart returns the intent the tap fired, and the activity is then built from it,
        // because Robolectric only records started activities and does not launch them.
        return Robolectric.buildActivity(MatchRoomsActivity.class, waitForStart(MatchRoomsActivity.class)).setup().get();
    }

    /** Taps the first machine once the contest's machines are listed; returns the play room's intent. */
    static Intent enterFirstMachine(MatchRoomsActivity rooms) throws Exception {
        final RecyclerView machines = (RecyclerView) rooms.findViewById(R.id.machines_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two children means both machines of the contest are bound. For a contest with
                // any other machine count this condition is never met.
                return machines.getChildCount() == 2;
            }
        });
        machines.getChildAt(0).findViewById(R.id.item_layout).performClick();
        return waitForStart(MatchPlayActivity.class);
    }

    @Test
    public void machinesOfTheContestOpenItsPlayRoom() throws Exception {
        MatchRoomsActivity rooms = open("openid-contest-rooms", 3);
        assertEquals("报名费:5元", ((TextView) rooms.findViewById(R.id.machines_count)).getText().toString());
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) rooms.findViewById(R.id.machines_list)).getLayoutManager()).getSpanCount());
        Intent play = enterFirstMachine(rooms);
        // A list tap marks the origin as FROM_LIST and carries both the room (204) and the contest
        // (id 1).
        assertEquals(MatchPlayActivity.FROM_LIST, play.getIntExtra(MatchPlayActivity.MATCH_FROM_KEY, 0));
        assertEquals("204", ((RoomInfo) play.getParcelableExtra(MatchPlayActivity.MATCH_ROOM_INFO_KEY)).getRoomInfo().getId());
        assertEquals("1", ((MatchesData.ContestListBean) play.getParcelableExtra(MatchPlayActivity.ROOM_MATCH_INFO_KEY)).getId());
    }

    @Test
    public void aSecondLoadBeforeTheFirstAnswersListsEachMachineOnce() throws Exception {
        MatchDetailActivityTest.row(MatchDetailActivityTest.open("openid-contest-reload", 3).get(), 0)
                .findViewById(R.id.playing_image).performClick();
        Intent intent = waitForStart(MatchRoomsActivity.class);
        // Tasks are held from here on, so the load started by setup and the one started by resume
        // are both pending when runHeld lets them answer.
        List<Runnable> requests = holdTasks();
        ActivityController<MatchRoomsActivity> rooms = Robolectric.buildActivity(MatchRoomsActivity.class, intent).setup();
        rooms.pause().resume();
        runHeld(requests);
        // The count must be two, not four: the answers of the two loads must not each append the
        // same two machines.
        assertEquals(2, ((RecyclerView) rooms.get().findViewById(R.id.machines_list)).getAdapter().getItemCount());
    }

    @Test
    public void contestWithoutMachinesShowsTheEmptyView() throws Exception {
        // Position 4 is the contest that has no machines.
        final MatchRoomsActivity rooms = open("openid-contest-empty", 4);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rooms.findViewById(R.id.data_empty).getVisibility() == View.VISIBLE;
            }
        });
        // The list adapter must be empty as well as the empty view being visible.
        assertEquals(0, ((RecyclerView) rooms.findViewById(R.id.machines_list)).getAdapter().getItemCount());
    }
}
