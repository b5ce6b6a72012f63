package com.pridatra.catchtoy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.pridatra.catchtoy.helper.AppPrefs;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import server.StandInServer;

/** What the tests share: the stand-in server, and waiting on the app's background work. */
@RunWith(AppRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    /**
     * installWeChat and weChatAnswer both use this one value, so the installed package, the
     * answer's extras and its checksum all report the same version.
     */
    private static final int WECHAT_SDK_VERSION = 638058496;

    /**
     * A device of its own for each test: the app's saved settings start empty (AppPrefs is a singleton
     * over the first test's application), screens of earlier tests hear no broadcasts, session or
     * socket news, and the device has an id as a real one does.
     */
    @Before
    public void newDevice() throws Exception {
        // Cleared first so nextStarted and waitForStart see only activities this test starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // An earlier test's toast would otherwise satisfy a wait on getTextOfLatestToast at once.
        ShadowToast.reset();
        Field prefs = AppPrefs.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        // A nulled singleton is rebuilt on next use. The field names are looked up as strings, so
        // renaming one in the app breaks every test here.
        prefs.set(null, null);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // A fresh LocalBroadcastManager no longer holds the receivers that earlier screens
        // registered.
        broadcasts.set(null, null);
        Field session = SessionManager.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        Field socketCallbacks = WSManager.class.getDeclaredField("callbacks");
        socketCallbacks.setAccessible(true);
        // The field stays null until something has set it, and only then is there a list to clear.
        if (socketCallbacks.get(null) != null) {
            ((List<?>) socketCallbacks.get(null)).clear();
        }
        // nanoTime gives each test a different id, so no two tests share one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "device-" + System.nanoTime());
        // The outside hosts the app calls (the host list, WeChat's OAuth) are the stand-in's.
        ServerApi.hostListUrl = server().baseUrl + "/hosts.json";
        ServerApi.wechatAccessTokenUrl = server().baseUrl + "/sns/oauth2/access_token";
        ServerApi.wechatUserInfoUrl = server().baseUrl + "/sns/userinfo";
        // Failures injected by a previous test would otherwise keep failing this test's calls.
        server().failures.clear();
    }

    /** The test's calls still under way end, and what they post runs, while its device is still there. */
    @After
    public void letCallsEnd() throws Exception {
        // Background calls give no handle to wait on, so a fixed pause lets them finish. The idle
        // then runs what they posted to the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The runner has already called start(). The IOException is rethrown unchecked so that callers
     * need not declare it.
     */
    protected static StandInServer server() {
        try {
            return StandInServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most twenty seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // Checked only after a false result, so a condition that holds at once never times
            // out. The twenty seconds are wall time, not looper time.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Advancing the paused clock fires delayed posts, and the sleep gives background
            // threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of this class, and returns its intent. */
    protected static Intent waitForStart(final Class<? extends Activity> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent;
                // This drains the queue. Intents of other classes are consumed and lost, so a
                // later waitForStart cannot find them.
                while ((intent = nextStarted()) != null) {
                    // Intents with no component (implicit ones) are skipped.
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                        found[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        // Never null: waitFor fails the test rather than returning without a match.
        return found[0];
    }

    /** Installs WeChat as the WeChat SDK checks it: its signature, SDK version and pay entry. */
    protected static void installWeChat() throws Exception {
        // The signature is read from the SDK itself, so the fake package carries whatever
        // signature that SDK expects.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", WECHAT_SDK_VERSION);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The intent WeChat starts the app's wxapi entry with to answer, as the SDK's handleIntent reads it. */
    protected static Intent weChatAnswer(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + AppPrefs.getWxAppId();
        return new Intent().putExtras(bundle).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", WECHAT_SDK_VERSION)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                // the checksum as the SDK's own sender computes it
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, WECHAT_SDK_VERSION, "com.tencent.mm"));
    }

    /** Waits for the app to ask WeChat to pay, and returns the prepay id it asks for. */
    protected static String waitForWeChatPay() throws Exception {
        final String[] prepayId = new String[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Any started intent without a prepay id is consumed and dropped, including one a
                // later waitForStart would need.
                Intent toWeChat = nextStarted();
                prepayId[0] = toWeChat == null ? null : toWeChat.getStringExtra("_wxapi_payreq_prepayid");
                return prepayId[0] != null;
            }
        });
        return prepayId[0];
    }

    /** WeChat's answer to a PayReq. */
    protected static Intent weChatAnswer(int errCode, String prepayId) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        return weChatAnswer(resp);
    }

    /** Holds the app's background tasks from now on, as a slow network does, and returns them. */
    protected static List<Runnable> holdTasks() {
        final List<Runnable> held = new ArrayList<>();
        // From here on no AsyncTask runs until runHeld. The list fills up as the app starts its
        // tasks.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                held.add(task);
            }
        });
        return held;
    }

    /** Lets the held tasks run, one after another, each with its result delivered. */
    protected static void runHeld(List<Runnable> held) throws Exception {
        // The real executor comes back first, so any tasks the held ones start run normally.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        for (final Runnable task : held) {
            // One at a time: each is done and its result delivered before the next starts, which
            // keeps the order the app started them in.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Assumes every held task is a Future, as the ones AsyncTask hands its
                    // executor are. Any other Runnable here throws ClassCastException.
                    return ((Future<?>) task).isDone();
                }
            });
            // Delivers onPostExecute, which AsyncTask posts to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and visible, so the returned screen is in the
        // foreground.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
