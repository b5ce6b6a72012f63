/*
 * Tests the lottery screen a player reaches after winning. win() plays a fresh winning game
 * through PlayActivityTest's helpers, saves that game's id as the last successful game token, and
 * builds the start intent with the game's poster. open() then waits for the nine-cell grid to
 * fill. One test spins and checks that the highlighted prize is paid exactly once, and that
 * reopening with the same token closes at once. The other test shares the poster to WeChat Moments
 * and feeds back WeChat's answer.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.LotteryInfo;
import com.pridatra.catchtoy.fragment.WinDialogFragment;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.StandInServer;

public class WinActivityTest extends AppTest {

    private StandInServer.User user;
    private Intent start;

    /** The user has just won a game (on another phone); the play room keeps its token and opens the lottery. */
    @Before
    public void win() throws Exception {
        user = PlayActivityTest.login("openid-win", 10, "10");
        PlayActivityTest.api("/appv1/room/game-queue", user, "roomId=201");
        assertEquals("prizeYes", new PlayActivityTest.Phone().play(user, "201", "right"));
        // The game just played is the last entry in server().games; its id serves both as the
        // saved token and in the poster's file name.
        String token = server().games.get(server().games.size() - 1).id;
        AppPrefs.getInstance().setLastSuccessGameToken(token);
        start = new Intent().putExtra("share_img_url", server().baseUrl + "/img/poster-" + token + ".png");
    }

    private WinActivity open() throws Exception {
        final WinActivity win = launch(WinActivity.class, start);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Nine items means the lottery cells have loaded from server().
                return ((GridView) win.findViewById(R.id.grid_win)).getAdapter().getCount() == 9;
            }
        });
        return win;
    }

    @Test
    public void theSpinStopsOnTheServersPrizeWhichIsPaidOnce() throws Exception {
        final WinActivity win = open();
        win.findViewById(R.id.go).performClick();
        // Five seconds of main-looper time let the spin finish before the dialog tagged "win" is
        // looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        WinDialogFragment dialog = PlayActivityTest.waitForFragment(win, "win");
        GridView grid = (GridView) win.findViewById(R.id.grid_win);
        String prize = null;
        // The cell with selected equal to 1 is where the spin stopped. Its image URL ends in
        // prize-<n>.png, so .../prize-20.png yields 20, and the user's coins on the server must
        // reach that number.
        for (int i = 0; i < 9; i++) {
            LotteryInfo.DataBean item = (LotteryInfo.DataBean) grid.getAdapter().getItem(i);
            if (item.getSelected() == 1) {
                prize = item.getImage();
            }
        }
        final int coins = Integer.parseInt(prize.replaceAll(".*prize-(\\d+)\\.png", "$1"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return user.coins == coins;
            }
        });
        dialog.getView().findViewById(R.id.win_bg).performClick();
        // Tapping the dialog background closes the lottery.
        assertTrue(win.isFinishing());

        // Launched again with the same token, the screen must finish by itself, so a second prize
        // for that game is not offered.
        final WinActivity again = launch(WinActivity.class, start);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.isFinishing();
            }
        });
    }

    @Test
    public void shareSendsThePosterToMomentsAndWeChatsAnswerHidesIt() throws Exception {
        installWeChat();
        final WinActivity win = open();
        win.findViewById(R.id.share_to_circle_in_win).performClick();
        final Intent[] request = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                request[0] = nextStarted();
                return request[0] != null;
            }
        });
        assertEquals("com.tencent.mm", request[0].getComponent().getPackageName());
        // The transaction "catch_result" and the Timeline scene are read from the extras on the
        // request intent sent to WeChat.
        assertEquals("catch_result", request[0].getStringExtra("_wxapi_basereq_transaction"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, request[0].getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        // A success response with the same transaction, delivered through WXEntryActivity, hides
        // the share layout once the looper runs.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        resp.transaction = "catch_result";
        launch(WXEntryActivity.class, weChatAnswer(resp));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, win.findViewById(R.id.share_layout).getVisibility());
    }
}
