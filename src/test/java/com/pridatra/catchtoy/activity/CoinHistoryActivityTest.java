/*
 * Tests the coin history list. open gives a new user one +300 record and then 24 records of -10,
 * 25 in all, logs in, launches the screen and waits for a first page of 20 rows. One test checks
 * the balance, the newest-first order and that the second page follows. The other makes the list
 * request fail while the next page loads, checks that the error layout shows with no rows added,
 * and checks that tapping it loads that page.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.session.SessionManager;

import org.junit.Test;

import java.util.concurrent.Callable;

import server.StandInServer;

public class CoinHistoryActivityTest extends AppTest {

    /**
     * The adapter's count is compared, not the attached children, since only the rows that fit are
     * laid out.
     */
    private static void waitForRows(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** A user with 25 records opens the history, and its first page shows. */
    private static CoinHistoryActivity open(String openid) throws Exception {
        StandInServer.User user = server().login(openid, "金币玩家", "");
        server().addCoins(user, 300, "充值");
        // Balance after seeding: 300 - 24 × 10 = 60, which the first test expects on screen.
        for (int i = 0; i < 24; i++) {
            server().addCoins(user, -10, "抓娃娃");
        }
        SessionManager.getInstance().saveCookie(user.token);
        ServerApi.refreshUserInfo();
        CoinHistoryActivity history = launch(CoinHistoryActivity.class, new Intent());
        waitForRows((RecyclerView) history.findViewById(R.id.coin_list), 20);
        return history;
    }

    @Test
    public void recordsArePagedNewestFirstWithTheTotal() throws Exception {
        CoinHistoryActivity history = open("openid-coins");
        final RecyclerView list = (RecyclerView) history.findViewById(R.id.coin_list);
        assertEquals("60", ((TextView) history.findViewById(R.id.balance)).getText().toString());
        // Newest first: a -10 record sits at the top, and the +300 record added first is the last
        // row, at position 24.
        assertEquals("-10", ((TextView) list.getChildAt(0).findViewById(R.id.coin_change)).getText().toString());
        list.smoothScrollToPosition(19);
        waitForRows(list, 25);
        // The last row may not be laid out as soon as the scroll starts, so the check waits until
        // its view holder exists.
        list.smoothScrollToPosition(24);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(24);
                return last != null && "充值".equals(((TextView) last.itemView.findViewById(R.id.coin_remark)).getText().toString());
            }
        });
    }

    @Test
    public void aFailedPageShowsTheErrorLayoutWhoseTapBringsThatPage() throws Exception {
        final CoinHistoryActivity history = open("openid-coins-failed");
        RecyclerView list = (RecyclerView) history.findViewById(R.id.coin_list);
        // The first page has already loaded, so only the next page's request gets the 500.
        server().failures.put("/appv1/coin/list", 500);
        list.smoothScrollToPosition(19);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return history.findViewById(R.id.network_exception_layout).isShown();
            }
        });
        // The failed page adds no rows, and the 20 already loaded stay.
        assertEquals(20, list.getAdapter().getItemCount());
        // With failures cleared, the tap's retry succeeds and brings the missing 5 rows.
        server().failures.clear();
        history.findViewById(R.id.network_exception_layout).performClick();
        waitForRows(list, 25);
    }
}
