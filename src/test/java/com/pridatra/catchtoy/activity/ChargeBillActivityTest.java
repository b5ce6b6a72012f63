/*
 * Tests the recharge bill list. openRecharge logs the user in, opens the home screen, waits until
 * the charge info is saved in AppPrefs and taps recharge; openBills taps the toolbar's bill-list
 * action. Both launch by hand the activity whose intent the app started. payFirstPreset pays with
 * Alipay using a set result, then marks the user's last order paid on the server in the provider's
 * place. One test checks that a paid order is listed and that a refresh picks up a second one; the
 * other seeds 25 paid orders and checks a first page of 20, with the remaining 5 arriving on
 * scrolling.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.session.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import server.ProfileRoutes;
import server.StandInServer;

public class ChargeBillActivityTest extends AppTest {

    /** Pays the first preset with Alipay; the provider's notice comes from the test. */
    private static void payFirstPreset(RechargeActivity recharge, StandInServer.User user) throws Exception {
        // The result is set before the tap, so the Alipay call the tap makes gets it; the test
        // then waits for the success toast that follows it.
        PayTask.setNextResult("9000");
        // Focusing the first preset selects it as the amount the pay button charges.
        recharge.findViewById(R.id.capital_10).requestFocus();
        recharge.findViewById(R.id.ali_pay).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "支付成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Clearing the toast keeps a later call's waitFor from being met by this payment's toast.
        ShadowToast.reset();
        // The order is marked paid on the server as the provider's notice would mark it; the bill
        // list is read only after this.
        ProfileRoutes.pay(ProfileRoutes.lastOrder(user));
    }

    /**
     * getChildAt counts attached row views, so position matches the adapter position only while
     * the list is scrolled to the top.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** The user's recharge screen, opened from the home screen. */
    private static RechargeActivity openRecharge(StandInServer.User user) throws Exception {
        SessionManager.getInstance().saveCookie(user.token);
        ServerApi.refreshUserInfo();
        MainActivity2 main = launch(MainActivity2.class, new Intent());
        // Recharge is tapped only after the charge info has been saved in AppPrefs.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !AppPrefs.getInstance().getChargeInfo().isEmpty();
            }
        });
        main.findViewById(R.id.main_recharge).performClick();
        // waitForStart drains the started intents until it finds the recharge screen's.
        // Robolectric records a started activity but does not build it, so the test launches it
        // itself.
        return launch(RechargeActivity.class, waitForStart(RechargeActivity.class));
    }

    /** The bills, opened from the recharge screen's menu. */
    private static ChargeBillActivity openBills(RechargeActivity recharge) throws Exception {
        // Pending main-looper work runs before the toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) recharge.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_recharge_list).getActionView().performClick();
        return launch(ChargeBillActivity.class, waitForStart(ChargeBillActivity.class));
    }

    @Test
    public void paidOrdersAreListedAndPullToRefreshReloadsThem() throws Exception {
        StandInServer.User user = server().login("openid-bills", "账单玩家", "");
        final RechargeActivity recharge = openRecharge(user);
        payFirstPreset(recharge, user);
        final ChargeBillActivity bills = openBills(recharge);
        final RecyclerView list = (RecyclerView) bills.findViewById(R.id.bill_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The snackbar's text view exists only once the hint has been shown, so the second
                // half of the check waits for it.
                return list.getChildCount() == 1 && bills.findViewById(R.id.snackbar_text) != null;
            }
        });
        // The first preset is recorded as 6 yuan for 60 coins.
        assertEquals("充值6元", row(list, 0, R.id.bill_money));
        assertEquals("+60", row(list, 0, R.id.bill_coin));
        // the "no more" hint is white on the primary colour
        assertEquals(Color.WHITE, ((TextView) bills.findViewById(R.id.snackbar_text)).getCurrentTextColor());

        // A second payment while the bills screen is open; the list still has one row until it is
        // refreshed.
        payFirstPreset(recharge, user);
        // pullDown calls the refresh listener directly, because the test simulates no drag
        // gesture.
        pullDown(bills.findViewById(R.id.swipe_refresh_layout));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
    }

    @Test
    public void scrolledToTheEndTheNextPageOfBillsFollows() throws Exception {
        StandInServer.User user = server().login("openid-bills-pages", "账单玩家", "");
        // 25 orders of 1 to 25 yuan are made through the pay URL and each one marked paid, so
        // every bill's money text differs. This needs no screen.
        for (int money = 1; money <= 25; money++) {
            // Opening the stream makes the GET request, and the body is never read.
            new URL(server().baseUrl + "/appv1/pay/alipay?t=" + user.token + "&recharge=" + money).openStream().close();
            ProfileRoutes.pay(ProfileRoutes.lastOrder(user));
        }
        final RecyclerView list = (RecyclerView) openBills(openRecharge(user)).findViewById(R.id.bill_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter count is checked because the child count only covers the rows that
                // fit on screen.
                return list.getAdapter().getItemCount() == 20 && list.getChildCount() > 0;
            }
        });
        // Scrolling to index 19, the last row of the first page, should load the next page: 20 + 5
        // = 25.
        list.smoothScrollToPosition(19);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() >= 25;
            }
        });
        // Each position is scrolled to and laid out in turn. Because the 25 money texts differ, a
        // set of 25 shows that no bill repeats across the two pages.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            shown.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.bill_money)).getText().toString());
        }
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(25, shown.size());
    }

    /** What a pull on the list ends in: the layout's refresh listener runs. */
    private static void pullDown(View layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
