/*
 * Buys coins from the recharge screen with Alipay and WeChat Pay, and checks that the balance
 * changes only once the server marks an order paid. open signs in a new user for each test and
 * waits until the pay options are cached, unless that request was made to fail. It then opens the
 * recharge screen through a controller kept in recharge, so tests can pause, resume and destroy
 * it. A result is set for the next Alipay call, and the WeChat entry activity is launched by hand
 * with an answer intent.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import server.ProfileRoutes;
import server.StandInServer;

public class RechargeActivityTest extends AppTest {

    private StandInServer.User user;
    private ActivityController<RechargeActivity> recharge;

    /** A new user opens the recharge screen from home once the pay options are cached (or have failed). */
    private RechargeActivity open(String openid) throws Exception {
        user = server().login(openid, "充值玩家", "");
        SessionManager.getInstance().saveCookie(user.token);
        ServerApi.refreshUserInfo();
        // Decided before the home screen launches: while the options request fails, the cache
        // never fills and a wait for it would never end.
        final boolean cached = !server().failures.containsKey("/appv1/pay/option");
        MainActivity2 main = launch(MainActivity2.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !cached || !AppPrefs.getInstance().getChargeInfo().isEmpty();
            }
        });
        main.findViewById(R.id.main_recharge).performClick();
        // setup runs create through resume on the intent the click started with.
        recharge = Robolectric.buildActivity(RechargeActivity.class, waitForStart(RechargeActivity.class)).setup();
        return recharge.get();
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void waitForBalance(final RechargeActivity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Compares the label with the server's coin count for the user, read again at each
                // poll.
                return ((TextView) activity.findViewById(R.id.balance)).getText().toString().equals(String.valueOf(user.coins));
            }
        });
    }

    @Test
    public void alipayIsUnpaidUntilPaidAndThenTheBalanceComesFromTheServer() throws Exception {
        RechargeActivity activity = open("openid-recharge-alipay");
        // Focusing the 30 button selects that amount. With no result set, the pay call ends in the
        // cancel toast and the coins stay 0.
        activity.findViewById(R.id.capital_30).requestFocus();
        activity.findViewById(R.id.ali_pay).performClick();
        waitForToast("用户中途取消");
        assertEquals(0, user.coins);

        // Even after a success toast the coins stay 0. Only paying the last order on the server
        // adds them: 300 coins for 30, at ten coins a unit, as 12 gives 120 below.
        PayTask.setNextResult("9000");
        activity.findViewById(R.id.ali_pay).performClick();
        waitForToast("支付成功");
        assertEquals(0, user.coins);
        ProfileRoutes.pay(ProfileRoutes.lastOrder(user));
        assertEquals(300, user.coins);
        // The pause and resume lead to the balance reload that waitForBalance waits for.
        recharge.pause().resume();
        waitForBalance(activity);

        // Closed, the screen hears no more of the session.
        recharge.pause().stop().destroy();
        // Reads SessionManager's static list of listeners by reflection. None of its weak
        // references may still point at the destroyed screen.
        Field listeners = SessionManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        for (WeakReference<?> listener : (List<WeakReference<?>>) listeners.get(null)) {
            assertNotSame(activity, listener.get());
        }
    }

    @Test
    public void weChatPaysTheFreeAmountAndThePayEntryBroadcastsTheResult() throws Exception {
        installWeChat();
        // The pay options fail here, so the amount is typed into the free field instead.
        server().failures.put("/appv1/pay/option", 500);
        RechargeActivity activity = open("openid-recharge-wechat");
        ((EditText) activity.findViewById(R.id.capital_other_value)).setText("12");
        // Typing 12 shows 120 coins before anything is paid.
        assertEquals("120金币", ((TextView) activity.findViewById(R.id.count)).getText().toString());
        activity.findViewById(R.id.wechat_pay).performClick();
        String prepayId = waitForWeChatPay();
        // The prepay id is "wx" followed by the last order's id.
        assertEquals("wx" + ProfileRoutes.lastOrder(user), prepayId);

        // A one-element array, so the anonymous receiver can write the status it hears.
        final int[] status = {-1};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                status[0] = intent.getIntExtra(WXPayEntryActivity.EXTRA_STATUS, -1);
            }
        }, new IntentFilter(WXPayEntryActivity.ACTION_WECHAT_PAY));
        // The order is paid on the server before the entry activity gets answer code 0, so the
        // later reload finds the coins.
        ProfileRoutes.pay(ProfileRoutes.lastOrder(user));
        launch(WXPayEntryActivity.class, weChatAnswer(0, prepayId));
        assertEquals(WXPayEntryActivity.STATUS_SUCCESS, status[0]);
        assertEquals(activity.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        recharge.pause().resume();
        waitForBalance(activity);
        assertEquals(120, user.coins);
    }

    @Test
    public void refusedOrderToastsChargeFailAndExpiredSessionLogsOut() throws Exception {
        server().failures.put("/appv1/pay/option", 500);
        RechargeActivity activity = open("openid-recharge-refused");
        ((EditText) activity.findViewById(R.id.capital_other_value)).setText("0");
        activity.findViewById(R.id.capital_other_value).requestFocus();
        activity.findViewById(R.id.ali_pay).performClick();
        waitForToast(activity.getString(R.string.charge_fail));

        // A 403 on the Alipay order is handled as an expired session: login opens and the session
        // is cleared.
        server().failures.put("/appv1/pay/alipay", 403);
        activity.findViewById(R.id.capital_10).requestFocus();
        activity.findViewById(R.id.ali_pay).performClick();
        waitForStart(LoginActivity.class);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }
}
