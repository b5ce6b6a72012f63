/*
 * Checks the player-show dialog opened from a play room. Before each test, login signs a user in.
 * room launches PlayActivity as a list tap would, with room 201 and toy 101 read from JSON. One
 * test dismisses the dialog while its page request is held and then makes that request fail. The
 * other test waits for the toy's two shows, checks the pinned first row and the second row's text,
 * and swipes the list to its end to get the toast shown at the end of the list.
 */
package com.pridatra.catchtoy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.PlayActivity;
import com.pridatra.catchtoy.activity.PlayerShowActivityTest;
import com.pridatra.catchtoy.bean.RoomInfo;
import com.pridatra.catchtoy.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;

public class PlayerShowDialogFragmentTest extends AppTest {

    @Before
    public void login() {
        StandInServer.User user = server().login("openid-room-shows", "房客", "");
        SessionManager.getInstance().saveCookie(user.token);
        SessionManager.getInstance().saveUser("{\"id\":\"" + user.id + "\",\"nickname\":\"房客\",\"total_coin\":\"0\"}");
    }

    /** The room of toy 101 as the home screen's toy list opens it. */
    private static PlayActivity room() {
        // Only the fields the room reads are filled: not queuing (myQueuingIndex -1), one front
        // camera on a local rtmp address, a 10-coin toy, game_end 30 and wait_user 10.
        String room = "{\"roomInfo\":{\"id\":\"201\",\"roomStat\":{\"status\":0,\"queuingNumber\":0,\"myQueuingIndex\":-1}},"
                + "\"machineInfo\":{\"camera\":[{\"location\":\"front\",\"live\":\"rtmp://127.0.0.1/live/201\"}]},"
                + "\"goodsInfo\":{\"id\":\"101\",\"coin\":\"10\",\"poster\":\"\",\"images\":[]},"
                + "\"gameInfo\":{\"game_end\":\"30\",\"wait_user\":\"10\"}}";
        return launch(PlayActivity.class, new Intent().putExtra(PlayActivity.FROM_KEY, PlayActivity.FROM_LIST)
                .putExtra(PlayActivity.ROOM_INFO_KEY, new Gson().fromJson(room, RoomInfo.class)));
    }

    @Test
    public void aPageFailingAfterTheDialogClosedChangesNothing() throws Exception {
        PlayActivity play = room();
        // Tasks are held before the tap, so the show page cannot answer while the dialog is open.
        List<Runnable> requests = holdTasks();
        play.findViewById(R.id.player_show).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) play.getSupportFragmentManager().findFragmentByTag("playerShow")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The 500 failure for the show page path is set only after the dismiss, so the held
        // request fails once no dialog is left to take its result.
        server().failures.put("/appv2/show/index", 500);
        runHeld(requests);
        // The test passes only if the failed page neither throws nor brings the dialog back.
        assertNull(play.getSupportFragmentManager().findFragmentByTag("playerShow"));
    }

    @Test
    public void theRoomsButtonListsTheShowsOfItsToyOnly() throws Exception {
        final PlayActivity play = room();
        play.findViewById(R.id.player_show).performClick();
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                DialogFragment shows = (DialogFragment) play.getSupportFragmentManager().findFragmentByTag("playerShow");
                // The fragment may not exist yet on early polls, so a null keeps the condition
                // false. The one-element array carries the list out of the callable.
                list[0] = shows == null ? null : (RecyclerView) shows.getDialog().findViewById(R.id.rv_player_list);
                return list[0] != null && list[0].getAdapter().getItemCount() == 2;
            }
        });
        View pinned = PlayerShowActivityTest.row(list[0], 0);
        assertEquals("抓娃娃小助手", PlayerShowActivityTest.text(pinned, R.id.tv_playershow_name));
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.iv_playershow_sign).getVisibility());
        // The pinned row's inner list shows three photos.
        assertEquals(3, ((RecyclerView) pinned.findViewById(R.id.rv_player_show_photo)).getChildCount());
        assertEquals("第一次就抓到了小熊，开心！", PlayerShowActivityTest.text(PlayerShowActivityTest.row(list[0], 1), R.id.tv_playershow_content));

        // They fit one page: the end of the list says there is no more.
        long t = SystemClock.uptimeMillis();
        // A swipe from y 300 up to y 100 at x 50, over 200 ms, scrolls the list to its end. The
        // load that follows finds no further page and reports it with the toast awaited below.
        list[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 100, 0));
        list[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 100, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "没有更多了".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
