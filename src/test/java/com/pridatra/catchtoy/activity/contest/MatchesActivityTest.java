/*
 * Covers the contest list screen. open logs a player in, saves the cookie and the user in the
 * session, taps the matches button on the home screen, and builds the list from the intent that
 * tap started. One test reads the status and action texts of seven cards, pages in two more by
 * scrolling to the end, and opens a detail. The other test opens the coin market from the toolbar
 * and shows a queue dialog on a userWait socket message. It also checks that a pushed start
 * forwards to the detail once and not again after recreate.
 */
package com.pridatra.catchtoy.activity.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.MainActivity2;
import com.pridatra.catchtoy.activity.WebActivity;
import com.pridatra.catchtoy.bean.contest.MatchesData;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.session.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;

public class MatchesActivityTest extends AppTest {

    /** Signs in (as a player holding tickets of the stand-in's contests) and opens the list from home. */
    static ActivityController<MatchesActivity> open(String openid) throws Exception {
        StandInServer.User user = server().login(openid, "选手", "");
        SessionManager.getInstance().saveCookie(user.token);
        SessionManager.getInstance().saveUser("{\"id\":\"" + user.id + "\",\"nickname\":\"选手\",\"total_coin\":\"0\"}");
        launch(MainActivity2.class, new Intent()).findViewById(R.id.main_matches).performClick();
        return Robolectric.buildActivity(MatchesActivity.class, waitForStart(MatchesActivity.class)).setup();
    }

    static void waitForItems(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: the adapter count shows the data arrived, and a
                // child count above zero shows at least one card has been laid out.
                return list.getAdapter().getItemCount() == count && list.getChildCount() > 0;
            }
        });
    }

    @Test
    public void listShowsEachStatusPagesOnScrollEndAndOpensTheDetail() throws Exception {
        MatchesActivity matches = open("wx-contest-player-1").get();
        RecyclerView list = (RecyclerView) matches.findViewById(R.id.matches_list);
        // The first page holds 10 contests.
        waitForItems(list, 10);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Each card is scrolled into view and the main looper drained so its holder is bound
            // before it is read. A position that is off screen has no holder.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(i);
            cards.add(((TextView) card.itemView.findViewById(R.id.status_title)).getText().toString().trim() + ":"
                    + ((TextView) card.itemView.findViewById(R.id.action_content)).getText());
        }
        assertEquals("[预热中:预热中, 报名中:已报名, 待开始:已报名, 游戏中:开始游戏, 游戏中:开始游戏, 已取消:查看榜单, 已结束:查看榜单]",
                cards.toString());

        // Scrolling to the last loaded card fetches the next page, which takes the count from 10
        // to 12.
        list.smoothScrollToPosition(9);
        waitForItems(list, 12);
        // Back at the top, the cards before the game show no picture of a playing or ended card.
        for (int i = 2; i >= 0; i--) {
            // Going from position 2 down to 0 rebinds holders recycled from later cards, which is
            // where a leftover picture would show.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(((ImageView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.match_bg_part)).getDrawable());
        }

        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The card at position 3 opens the detail with contest id 1 as match_info.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_layout).performClick();
        Intent detail = waitForStart(MatchDetailActivity.class);
        assertEquals("1", ((MatchesData.ContestListBean) detail.getParcelableExtra("match_info")).getId());
    }

    @Test
    public void menuOpensTheCoinMarketUserWaitQueuesAndAPushForwardsOnceToTheDetail() throws Exception {
        MatchesActivity matches = open("openid-contest-list").get();
        // Nothing is pending to start before the menu is used, so the next start checked comes
        // from the coin market tap.
        assertNull(nextStarted());
        ((Toolbar) matches.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_coin_market).getActionView().performClick();
        assertEquals(ServerApi.cashListUrl, waitForStart(WebActivity.class).getStringExtra(WebActivity.URL_EXTRA));
        // A userWait message for room 201 with 10 waiting users is dispatched with code 0. Once
        // the looper drains, the list shows a QueueDialogFragment tagged queue.
        WSManager.dispatch(0, "{\"action\":\"userWait\",\"data\":{\"roomId\":\"201\",\"contestId\":\"0\",\"waitUser\":10}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(matches.getSupportFragmentManager().findFragmentByTag("queue") instanceof QueueDialogFragment);

        // start with TO_CONTEST_DETAIL builds a list intent carrying contest 3, and the list built
        // from that intent forwards straight to the detail.
        MatchesActivity.start(matches, MatchesActivity.TO_CONTEST_DETAIL, MatchesData.ContestListBean.fromJsonString("{\"id\":\"3\"}"));
        ActivityController<MatchesActivity> pushed = Robolectric.buildActivity(MatchesActivity.class, nextStarted()).setup();
        assertEquals("3", ((MatchesData.ContestListBean) waitForStart(MatchDetailActivity.class).getParcelableExtra("match_info")).getId());
        // Recreating the forwarded list must not forward again, so nextStarted finds nothing
        // afterwards.
        pushed.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
    }
}
