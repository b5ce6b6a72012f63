/*
 * Tests the machine list screen for toy 102 against the server behind server(). Before each test a
 * second account gets 100 coins, the test user logs in with 0 coins and the app's socket is
 * opened. Each test launches MachinesActivity with a ToyInfo extra and waits until both machine
 * rows are laid out. As the tests' requests and assertions use them, row 0 is room 202 and row 1
 * is room 203. Room 202 is released for both accounts after every test, so one test's queue does
 * not carry into the next.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.RoomInfo;
import com.pridatra.catchtoy.bean.ToyInfo;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.widget.RoomListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;

public class MachinesActivityTest extends AppTest {

    /**
     * The account whose cookie and user JSON the app holds, because PlayActivityTest.login saves
     * them.
     */
    private StandInServer.User user;
    /**
     * The second player only ever acts through direct api calls or a Phone, never through the
     * app's session.
     */
    private StandInServer.User other;
    private MachinesActivity machines;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // server().login alone saves no cookie, so the app stays signed in as user, who logs in
        // afterwards.
        other = server().login("openid-machines-other", "别人", server().baseUrl + "/avatar/other.png");
        server().addCoins(other, 100, "test");
        // Zero coins on the server and "0" saved in the app, so the first start click in
        // startChecksTheCoinsThenOpensTheRoom leads to recharge.
        user = PlayActivityTest.login("openid-machines", 0, "0");
        // The socket is opened before any screen launches, so later queue and turn messages have a
        // connection to arrive on.
        PlayActivityTest.connect();
    }

    @After
    public void freeTheMachine() throws Exception {
        // game-cancel runs for both accounts even when a test never queued, leaving room 202 free;
        // the response bodies are ignored.
        PlayActivityTest.api("/appv1/room/game-cancel", user, "roomId=202");
        PlayActivityTest.api("/appv1/room/game-cancel", other, "roomId=202");
    }

    /** The machines of toy 102 (rabbit), as its tap on the home screen opens them, once listed. */
    public static MachinesActivity open() throws Exception {
        // listed blocks until exactly two rows are shown, which matches totalRoomNumber in
        // toyIntent.
        return listed(launch(MachinesActivity.class, toyIntent()));
    }

    /**
     * Shared by open() and the reload test so both start the screen with the same toy under the
     * extra key "data".
     */
    private static Intent toyIntent() {
        ToyInfo toy = new ToyInfo();
        toy.id = "102";
        toy.name = "兔子";
        toy.coin = 20;
        toy.totalRoomNumber = 2;
        return new Intent().putExtra("data", toy);
    }

    /**
     * The wait needs exactly 2 children, so a partly filled list keeps it waiting.
     */
    private static MachinesActivity listed(final MachinesActivity machines) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) machines.findViewById(R.id.machines_list)).getChildCount() == 2;
            }
        });
        return machines;
    }

    /**
     * Must run before button or waitForButton, because both read the machines and list fields it
     * sets.
     */
    private void show() throws Exception {
        machines = open();
        list = (RecyclerView) machines.findViewById(R.id.machines_list);
    }

    /**
     * row is a RecyclerView child position, so both rows must be laid out; the play button's label
     * follows the room's state: start, subscribe or un_subscribe.
     */
    private Button button(int row) {
        return (Button) list.getChildAt(row).findViewById(R.id.play);
    }

    /**
     * The label is compared with the string resource resolved by the activity, not with a literal.
     */
    private void waitForButton(final int row, final int text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return button(row).getText().toString().equals(machines.getString(text));
            }
        });
    }

    @Test
    public void startChecksTheCoinsThenOpensTheRoom() throws Exception {
        show();
        // Nobody is on room 203, so row 1 reads idle, and row 0 is also free and offers start.
        assertEquals(machines.getString(R.string.idle), ((TextView) list.getChildAt(1).findViewById(R.id.item_status)).getText());
        assertEquals(machines.getString(R.string.start), button(0).getText());
        // With 0 coins the click does not enter the room; WebActivity starts instead, titled with
        // recharge_title.
        button(0).performClick();
        assertEquals(machines.getString(R.string.recharge_title), waitForStart(WebActivity.class).getStringExtra(WebActivity.TITLE_EXTRA));

        // After a relogin with 100 coins on both sides, row 1 opens PlayActivity with from 3 and a
        // room extra whose id is 203.
        PlayActivityTest.login("openid-machines", 100, "100");
        button(1).performClick();
        Intent room = waitForStart(PlayActivity.class);
        assertEquals(3, room.getIntExtra("from", 0));
        assertEquals("203", ((RoomInfo) room.getParcelableExtra("room_info")).getRoomInfo().getId());
    }

    @Test
    public void subscribeQueuesBehindThePlayerAndUnsubscribeLeaves() throws Exception {
        // The other account queues on an empty 202 and so becomes its player: row 0 reads playing,
        // and its button offers subscribe.
        PlayActivityTest.api("/appv1/room/game-queue", other, "roomId=202");
        show();
        assertEquals(machines.getString(R.string.playing), ((TextView) list.getChildAt(0).findViewById(R.id.item_status)).getText());
        button(0).performClick();
        waitForButton(0, R.string.un_subscribe);
        RoomListAdapter adapter = (RoomListAdapter) list.getAdapter();
        // myQueuingIndex 1 is first in line behind the player; room/index for goodsId 102 reports
        // the same index, so the row and the server agree.
        assertEquals(1, adapter.getRoomList().get(0).getRoomStat().getMyQueuingIndex());
        assertTrue(PlayActivityTest.api("/appv1/room/index", user, "goodsId=102").contains("\"myQueuingIndex\":1"));

        // A second click on the same button leaves the queue, and the label returns to subscribe.
        button(0).performClick();
        waitForButton(0, R.string.subscribe);
    }

    @Test
    public void aReloadWhileTheSubscribeIsUnderWayKeepsTheRoomsRows() throws Exception {
        PlayActivityTest.api("/appv1/room/game-queue", other, "roomId=202");
        // A controller is used instead of launch so the test can pause and resume this same
        // activity instance.
        ActivityController<MachinesActivity> controller = Robolectric.buildActivity(MachinesActivity.class, toyIntent()).setup();
        machines = listed(controller.get());
        list = (RecyclerView) machines.findViewById(R.id.machines_list);
        // Requests issued after holdTasks are held back, so the subscribe request is still pending
        // when pause and resume reload the list.
        List<Runnable> requests = holdTasks();
        button(0).performClick();
        controller.pause().resume();
        // The held requests only run after the reload has begun; the row must still end on
        // un_subscribe, so the reload must not leave the row unsubscribed.
        runHeld(requests);
        waitForButton(0, R.string.un_subscribe);
    }

    @Test
    public void theTurnAfterAWinComesAsTheQueueDialogAndTheWinAsABubble() throws Exception {
        PlayActivityTest.api("/appv1/room/game-queue", other, "roomId=202");
        show();
        button(0).performClick();
        waitForButton(0, R.string.un_subscribe);

        // The other account plays 202 from its own socket, moving right and then grabbing, and the
        // server's result action is prizeYes.
        assertEquals("prizeYes", new PlayActivityTest.Phone().play(other, "202", "right"));
        // With the other player's turn over, user, first in line, gets the queue dialog with its
        // countdown at 10.
        QueueDialogFragment turn = PlayActivityTest.waitForFragment(machines, "queue");
        assertEquals("10", ((TextView) turn.getView().findViewById(R.id.count_down)).getText().toString());
        // The win bubble is read from the window's content frame: its second-to-last child is the
        // container, and after the wait its second child names the winner and the toy.
        FrameLayout content = (FrameLayout) machines.findViewById(android.R.id.content);
        final LinearLayout left = (LinearLayout) content.getChildAt(content.getChildCount() - 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return left.getChildCount() == 2;
            }
        });
        assertEquals("别人 抓中了 兔子", ((TextView) left.getChildAt(1)).getText().toString());
    }
}
