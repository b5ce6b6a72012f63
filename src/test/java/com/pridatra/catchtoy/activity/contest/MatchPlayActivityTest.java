/*
 * Drives the contest play room in Robolectric against the server from server(). The helpers walk
 * from the contest list to the first machine of the card at position 3. They give the user exactly
 * 100 coins on both the server and the session, and they open the socket before a game. The tests
 * check that a ticket holder's game ends in a rank dialog and that a queue turn from the rooms
 * list opens the contest room. They also check that pause and resume release the old background
 * music player, and that a user without a ticket gets a play button with no click listener.
 */
package com.pridatra.catchtoy.activity.contest;

import com.pridatra.catchtoy.bean.RoomInfo;

import com.pridatra.catchtoy.fragment.QueueDialogFragment;

import com.pridatra.catchtoy.activity.PlayActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.session.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;

import server.StandInServer;

public class MatchPlayActivityTest extends AppTest {

    /** From home to the playing contest's first machine, with coins on the server and as the app saw them. */
    private static MatchPlayActivity enter(String openid) throws Exception {
        // The room intent comes from tapping the first machine in the rooms list of the card at
        // position 3, so the activity launched below gets the same extras that tap produces.
        Intent room = MatchRoomsActivityTest.enterFirstMachine(MatchRoomsActivityTest.open(openid, 3));
        StandInServer.User user = server().login(openid, "选手", "");
        // addCoins is given the difference, so any starting balance ends at 100: a user holding 30
        // gets 70, and one holding 120 gets -20.
        server().addCoins(user, 100 - user.coins, "test");
        // The session's cached user is written with total_coin 100, so the app's own view of the
        // balance matches the server's without waiting for a refresh.
        SessionManager.getInstance().saveUser("{\"id\":\"" + user.id + "\",\"nickname\":\"" + user.nickname
                + "\",\"total_coin\":\"100\"}");
        return launch(MatchPlayActivity.class, room);
    }

    /** Opens the app's socket to the stand-in unless it is open. */
    private static void connect() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // nanoTime makes each probe text unique, so an equal lastSentMessage can only come
                // from this call and not from an earlier probe.
                String probe = "{\"action\":\"probe\",\"code\":0,\"sendAt\":" + System.nanoTime() + "}";
                WSManager.getInstance().send(probe);
                // If the send did not become the last message, the socket is taken as closed and
                // connect is called. The condition stays false until a later probe gets through,
                // and waitFor polls it again.
                if (!probe.equals(WSManager.lastSentMessage)) {
                    WSManager.getInstance().connect();
                }
                return probe.equals(WSManager.lastSentMessage);
            }
        });
    }

    private static void touch(View view, int action) {
        // The event has its down time, event time and coordinates all at 0 and no meta state, so
        // only handlers that act on the action alone, not the position, react to it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void ticketHolderPlaysAContestGameThatEndsInItsRank() throws Exception {
        // The socket is opened before entering, so the room already has a live connection when the
        // game is started from it.
        connect();
        final MatchPlayActivity play = enter("wx-contest-player-2");
        assertEquals("企鹅争霸赛\n状态:已报名", ((TextView) play.findViewById(R.id.price)).getText().toString());
        // Tapping to_play does not show the playing view at once; it only turns visible when the
        // game starts, so the test waits for it.
        play.findViewById(R.id.to_play).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return play.findViewById(R.id.playing).getVisibility() == View.VISIBLE;
            }
        });
        // The right control is pressed, the main looper is drained so work posted by the press
        // runs, and only then is the control released.
        touch(play.findViewById(R.id.control_right), MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        touch(play.findViewById(R.id.control_right), MotionEvent.ACTION_UP);
        // A down on go ends the turn. The rank dialog appears only once the game result arrives,
        // so its view is awaited before it is read.
        touch(play.findViewById(R.id.go), MotionEvent.ACTION_DOWN);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = play.getSupportFragmentManager().findFragmentByTag("rankDialog");
                return f != null && f.getView() != null;
            }
        });
        View dialog = play.getSupportFragmentManager().findFragmentByTag("rankDialog").getView();
        // The expected texts carry the values reported for this game: rank 1, one prize, 1 of 3
        // tries used and a total time of 00 minutes 30 seconds.
        assertEquals("哇！棒棒嗒！", text(dialog, R.id.title));
        assertEquals("当前排名:第1名", text(dialog, R.id.rank));
        assertEquals("已抓中个数:1个", text(dialog, R.id.prize_count));
        assertEquals("已使用:1/3次", text(dialog, R.id.used_count));
        assertEquals("总用时:00分30秒", text(dialog, R.id.total_time));
        // After the game, the room's balance line shows the same catch count and the same 1/3 use
        // count as the dialog.
        assertEquals("抓中:1次\n已使用:1/3次", ((TextView) play.findViewById(R.id.balance)).getText().toString());
    }

    @Test
    public void aTurnOnAContestMachineOpensTheContestRoom() throws Exception {
        connect();
        // The first player is set to exactly 100 coins before queuing, just as enter does for its
        // user.
        StandInServer.User first = server().login("wx-contest-player-1", "选手", "");
        server().addCoins(first, 100 - first.coins, "test");
        // The rooms list is opened as the second player, who is the one left waiting in the queue.
        MatchRoomsActivity rooms = MatchRoomsActivityTest.open("wx-contest-player-2", 3);
        // Both players queue on room 204, the first player before the second, so the second player
        // waits behind the first.
        PlayActivityTest.api("/appv1/room/game-queue", first, "roomId=204");
        StandInServer.User second = server().login("wx-contest-player-2", "选手", "");
        PlayActivityTest.api("/appv1/room/game-queue", second, "roomId=204");
        // The first player's game is played from a separate client and ends with prizeNo. Its end
        // hands the turn to the second player, whose queue dialog then shows in the rooms list.
        assertEquals("prizeNo", new PlayActivityTest.Phone().play(first, "204"));
        QueueDialogFragment turn = PlayActivityTest.waitForFragment(rooms, "queue");
        turn.getView().findViewById(R.id.to_play).performClick();
        Intent room = waitForStart(MatchPlayActivity.class);
        // The intent built from the turn carries match_from 2 and room 204's info.
        assertEquals(2, room.getIntExtra("match_from", 0));
        assertEquals("204", ((RoomInfo) room.getParcelableExtra("match_room_info")).getRoomInfo().getId());
        // The second player leaves the queue, so room 204 is not held for later tests.
        PlayActivityTest.api("/appv1/room/game-cancel", second, "roomId=204");
    }

    @Test
    public void backInTheRoomTheMusicOfTheVisitBeforeIsReleased() throws Exception {
        // Every media source reports a duration of 60000 ms and a preparation delay of 0, so
        // ShadowMediaPlayer can prepare the room's music.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        Intent room = MatchRoomsActivityTest.enterFirstMachine(MatchRoomsActivityTest.open("openid-contest-music", 3));
        // The activity is built through the controller rather than launch, so pause and resume can
        // be driven on it.
        ActivityController<MatchPlayActivity> play = Robolectric.buildActivity(MatchPlayActivity.class, room).setup();
        // bgmPlayer is private and is read by reflection, so renaming that field breaks this test.
        Field music = MatchPlayActivity.class.getDeclaredField("bgmPlayer");
        music.setAccessible(true);
        MediaPlayer before = (MediaPlayer) music.get(play.get());
        play.pause().resume();
        // After pause and resume the activity holds a new player, and the old one is in END state,
        // which ShadowMediaPlayer reaches only after release.
        assertNotSame(before, music.get(play.get()));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
    }

    @Test
    public void withoutATicketThePlayButtonRefusesToQueue() throws Exception {
        MatchPlayActivity play = enter("openid-contest-watch");
        // The price text uses the form for a user without a ticket, not the registered form seen
        // in the first test.
        assertEquals("企鹅争霸赛\n门票:5元(未报名)", ((TextView) play.findViewById(R.id.price)).getText().toString());
        // to_play has no listener at all, so performClick does nothing. The looper is then drained
        // so any posted work runs before the check that no waiting dialog appeared.
        assertFalse(play.findViewById(R.id.to_play).hasOnClickListeners());
        play.findViewById(R.id.to_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(play.getSupportFragmentManager().findFragmentByTag("waiting"));
    }
}
