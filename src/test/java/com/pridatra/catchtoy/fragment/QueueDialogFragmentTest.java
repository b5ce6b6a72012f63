/*
 * Checks the turn dialog that appears when a queued user's turn comes. Before each test, another
 * user and the user (with 100 coins) log in and the socket connects; after each test both leave
 * room 203's queue. turn queues the other player and then the user, opens the machine list, has
 * the other player cancel, and sets a callback whose onCancel counts into cancelled. The tests
 * play from the dialog, and give the turn up by cancel and by timeout, each time waiting until the
 * machine is free.
 */
package com.pridatra.catchtoy.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.MachinesActivity;
import com.pridatra.catchtoy.activity.MachinesActivityTest;
import com.pridatra.catchtoy.activity.PlayActivity;
import com.pridatra.catchtoy.activity.PlayActivityTest;
import com.pridatra.catchtoy.bean.RoomInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.StandInServer;

public class QueueDialogFragmentTest extends AppTest {

    private StandInServer.User user;
    private StandInServer.User other;
    /**
     * Only the callback's onCancel increments this; each test runs on a new instance, so it starts
     * at 0.
     */
    private int cancelled;

    @Before
    public void setUp() throws Exception {
        other = server().login("openid-queue-other", "别人", "");
        user = PlayActivityTest.login("openid-queue", 100, "100");
        PlayActivityTest.connect();
    }

    @After
    public void freeTheMachine() throws Exception {
        // Both players are cancelled whatever step the test reached, so room 203 starts free for
        // the next test.
        PlayActivityTest.api("/appv1/room/game-cancel", user, "roomId=203");
        PlayActivityTest.api("/appv1/room/game-cancel", other, "roomId=203");
    }

    /** The user waits behind another player, who gives the machine up: the turn comes to the machine list. */
    private QueueDialogFragment turn() throws Exception {
        PlayActivityTest.api("/appv1/room/game-queue", other, "roomId=203");
        PlayActivityTest.api("/appv1/room/game-queue", user, "roomId=203");
        MachinesActivity machines = MachinesActivityTest.open();
        // The other player leaves only after the machine list is open, so the user's turn reaches
        // the list as a queue dialog.
        PlayActivityTest.api("/appv1/room/game-cancel", other, "roomId=203");
        QueueDialogFragment dialog = PlayActivityTest.waitForFragment(machines, "queue");
        // Only onCancel records anything; the other callback methods do nothing, and getRoomId
        // returns 0.
        dialog.setCallback(new QueueDialogFragment.QueueCallback() {
            public int getRoomId() {
                return 0;
            }

            public void onAlreadyInRoom() {
            }

            public void onLeaveRoom() {
            }

            public void onCancel() {
                cancelled++;
            }
        });
        return dialog;
    }

    private void waitForFreeMachine() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The machine counts as free when its user list shows an inuseUser with id 0.
                return PlayActivityTest.api("/appv1/room/user-list", user, "roomId=203").contains("\"inuseUser\":{\"id\":0}");
            }
        });
    }

    @Test
    public void playEntersTheRoomAndStartsTheGame() throws Exception {
        turn().getView().findViewById(R.id.to_play).performClick();
        Intent room = waitForStart(PlayActivity.class);
        // The intent built from the turn carries from 2 and room 203's info.
        assertEquals(2, room.getIntExtra("from", 0));
        assertEquals("203", ((RoomInfo) room.getParcelableExtra("room_info")).getRoomInfo().getId());
        final PlayActivity play = launch(PlayActivity.class, room);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return play.findViewById(R.id.playing).getVisibility() == View.VISIBLE;
            }
        });
        // A down on go ends the game, after which the machine must become free.
        PlayActivityTest.touch(play.findViewById(R.id.go), MotionEvent.ACTION_DOWN);
        waitForFreeMachine();
    }

    @Test
    public void cancelOrTheTimeOutGivesTheTurnUpAndTellsTheCallback() throws Exception {
        turn().getView().findViewById(R.id.cancel).performClick();
        // Tapping cancel must reach the callback exactly once.
        assertEquals(1, cancelled);
        waitForFreeMachine();

        turn();
        // Advancing the main looper by 11 seconds with no tap lets the turn time out. The timeout
        // must also report through onCancel, which raises the count to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(2, cancelled);
        waitForFreeMachine();
    }
}
