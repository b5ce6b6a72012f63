/*
 * Tests the home screen, MainActivity2: its category tabs and their toy pages, a tab's offline
 * error and retry, the banners, the popup tagged "activity", the buttons that open other screens,
 * push notifications and how home routes their data, the queue dialog, and an expired session.
 * Every test starts logged in as one user, with a saved cookie and user JSON and with the charge
 * info cleared. openHome launches home and waits until at least one tab exists. page reaches a
 * tab's views by asking the pager's adapter for the fragment at a position.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.contest.MatchesActivity;
import com.pridatra.catchtoy.bean.ToyInfo;
import com.pridatra.catchtoy.bean.contest.MatchesData;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.session.SessionManager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;

public class MainActivity2Test extends AppTest {

    @Before
    public void login() {
        // The avatar is empty and the saved total_coin is "0".
        StandInServer.User user = server().login("openid-home", "小家", "");
        SessionManager.getInstance().saveCookie(user.token);
        SessionManager.getInstance().saveUser("{\"id\":\"" + user.id + "\",\"nickname\":\"小家\",\"total_coin\":\"0\",\"invite_id\":\"0\"}");
        // Charge info is cleared so the preset wait in
        // waysOutOpenTheirScreensAndRechargeShowsTheServersPresets only ends once home has stored
        // what it fetched.
        AppPrefs.getInstance().setChargeInfo("");
    }

    /**
     * instantiateItem returns the fragment the pager holds or creates for that position; callers
     * read its view, so the page must already have one.
     */
    private static Fragment page(MainActivity2 home, int position) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_pager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /**
     * Tabs exist only once the categories have come from the server, so a nonzero tab count means
     * home has loaded.
     */
    private static MainActivity2 openHome() throws Exception {
        final MainActivity2 home = launch(MainActivity2.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TabLayout) home.findViewById(R.id.main_tabs)).getTabCount() > 0;
            }
        });
        return home;
    }

    @Test
    public void categoriesBecomeTabsAndTheFirstListsItsToys() throws Exception {
        MainActivity2 home = openHome();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.main_tabs);
        // There is one tab per server category, titled in the server's order.
        assertEquals(server().categories.length, tabs.getTabCount());
        assertEquals(server().categories[1], tabs.getTabAt(1).getText().toString());

        final RecyclerView list = (RecyclerView) page(home, 0).getView().findViewById(R.id.toys_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first category lists exactly two toys, and the names below are checked in
                // row order.
                return list.getChildCount() == 2;
            }
        });
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        assertEquals("[小熊, 兔子]", names.toString());

        // The toy with two machines goes on to its machine list.
        list.getChildAt(1).findViewById(R.id.item_layout).performClick();
        // The started Intent carries the tapped toy under "data", with id 102.
        assertEquals("102", ((ToyInfo) waitForStart(MachinesActivity.class)
                .getParcelableExtra("data")).id);
    }

    @Test
    public void offlineTabShowsNetworkErrorAndItsRetryTheEmptyCategory() throws Exception {
        MainActivity2 home = openHome();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network infos are kept so they can be restored; each one is replaced by a
        // disconnected copy of the same type.
        NetworkInfo[] online = cm.getAllNetworkInfo();
        for (NetworkInfo info : online) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // The goods request also fails with 500, so the third tab cannot load from either cause.
        server().failures.put("/appv2/goods/index", 500);
        ((ViewPager) home.findViewById(R.id.main_pager)).setCurrentItem(2);
        // The view is read after switching to tab 2, which is what makes that page load.
        final View third = page(home, 2).getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return third.findViewById(R.id.network_exception_layout).getVisibility() == View.VISIBLE;
            }
        });

        // Connectivity and the server are restored before the tap, and the retry then loads a
        // category with no toys, so data_empty shows.
        server().failures.clear();
        for (NetworkInfo info : online) {
            shadowOf(cm).setNetworkInfo(info.getType(), info);
        }
        third.findViewById(R.id.network_exception_layout).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return third.findViewById(R.id.data_empty).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void bannerTapOpensItsPage() throws Exception {
        final MainActivity2 home = openHome();
        // Banners arrive asynchronously; two are expected, and the first opens WebActivity titled
        // 新手指南 on the server's /help.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) home.findViewById(R.id.main_banners)).getChildCount() == 2;
            }
        });
        ((ViewGroup) home.findViewById(R.id.main_banners)).getChildAt(0).performClick();
        Intent web = waitForStart(WebActivity.class);
        assertEquals("新手指南", web.getStringExtra(WebActivity.TITLE_EXTRA));
        assertEquals(server().baseUrl + "/help", web.getStringExtra(WebActivity.URL_EXTRA));
    }

    /**
     * The popup appears only after home has loaded, and its buttons can only be reached through
     * its view, so the wait needs both the fragment and its view.
     */
    private static DialogFragment popup(final MainActivity2 home) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment popup = home.getSupportFragmentManager().findFragmentByTag("activity");
                return popup != null && popup.getView() != null;
            }
        });
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("activity");
    }

    @Test
    public void taskPopupImageOpensItsTargetAndItsCloseOnlyCloses() throws Exception {
        MainActivity2 home = openHome();
        // close_activity dismisses the popup; idling the main looper lets the removal commit, and
        // no activity is started.
        popup(home).getView().findViewById(R.id.close_activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("activity"));
        assertNull(nextStarted());

        // A second home shows the popup again; tapping its image opens RechargeActivity and also
        // removes the popup.
        home = openHome();
        popup(home).getView().findViewById(R.id.activity_img).performClick();
        waitForStart(RechargeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("activity"));
    }

    @Test
    public void waysOutOpenTheirScreensAndRechargeShowsTheServersPresets() throws Exception {
        MainActivity2 home = openHome();
        // Each click is followed by nextStarted, so the recorded class names follow the order of
        // the buttons.
        int[] buttons = {R.id.main_profile, R.id.main_matches, R.id.main_player_show, R.id.main_game_history,
                R.id.main_recharge};
        List<String> opened = new ArrayList<>();
        for (int id : buttons) {
            home.findViewById(id).performClick();
            opened.add(nextStarted().getComponent().getShortClassName());
        }
        assertEquals("[.activity.ProfileActivity, .activity.contest.MatchesActivity, .activity.PlayerShowActivity, "
                + ".activity.GameHistoryActivity, .activity.RechargeActivity]", opened.toString());

        // Home stores the recharge presets in the background; they must be saved before recharge
        // opens, for example 6元 and 60金币 on capital_10.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !AppPrefs.getInstance().getChargeInfo().isEmpty();
            }
        });
        home.findViewById(R.id.main_recharge).performClick();
        RechargeActivity recharge = launch(RechargeActivity.class, nextStarted());
        assertEquals("6元\n60金币", ((TextView) recharge.findViewById(R.id.capital_10)).getText().toString());
        assertEquals("648元\n6480金币", ((TextView) recharge.findViewById(R.id.capital_1998)).getText().toString());
    }

    @Test
    public void pushPostsANotificationThatHomeRoutes() throws Exception {
        // A message whose custom JSON has toCode 5 is delivered through PushAgent; the
        // notification it posts opens StartActivity and carries push_data.
        UMessage msg = new UMessage();
        msg.title = "玩家秀";
        msg.text = "来看看";
        msg.custom = "{\"toCode\":5}";
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(msg);
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).size() == 1;
            }
        });
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());

        // A push with an animated picture is posted too, opening home.
        msg.img = server().baseUrl + "/img/push.gif";
        // Notifications are compared by identity, so the wait ends when the picture push has
        // replaced the first; its intent opens MainActivity2 directly.
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(msg);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).getAllNotifications().get(0) != notification;
            }
        });
        assertEquals(MainActivity2.class.getName(),
                shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // StartActivity hands push_data on to home, which opens the push's target.
        ActivityController<MainActivity2> home = Robolectric.buildActivity(MainActivity2.class,
                new Intent().putExtra("push_data", opens.getStringExtra("push_data"))).setup();
        // The push_data saved in the first notification's intent is handed to a new home, which
        // opens PlayerShowActivity for toCode 5.
        waitForStart(PlayerShowActivity.class);

        // A contest push reaching the open home screen opens that contest's detail.
        home.newIntent(new Intent().putExtra("push_data", "{\"toCode\":4,\"toData\":\"{\\\"id\\\":\\\"7\\\"}\"}"));
        // toData is itself a JSON string inside the JSON, hence the double escaping; newIntent on
        // the running home routes toCode 4 to MatchesActivity with TO_CONTEST_DETAIL and a contest
        // whose id is 7.
        Intent matches = waitForStart(MatchesActivity.class);
        assertEquals(MatchesActivity.TO_CONTEST_DETAIL, matches.getIntExtra(MatchesActivity.EXTRA_TO, -1));
        assertEquals("7", ((MatchesData.ContestListBean) matches.getParcelableExtra(MatchesActivity.EXTRA_MATCH_INFO)).getId());
    }

    @Test
    public void queuesWhileShownAndLeavesOnAnExpiredSession() throws Exception {
        MainActivity2 home = openHome();
        // A userWait message is fed in as if it came from the socket; once the main looper has
        // run, home shows the queue dialog.
        WSManager.dispatch(0, "{\"action\":\"userWait\",\"data\":{\"roomId\":\"201\",\"contestId\":\"0\",\"waitUser\":10}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("queue") instanceof QueueDialogFragment);

        // After an invalid cookie is saved, the next home launch must open LoginActivity and
        // finish itself.
        SessionManager.getInstance().saveCookie("expired");
        final MainActivity2 again = launch(MainActivity2.class, new Intent());
        waitForStart(LoginActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.isFinishing();
            }
        });
    }
}
