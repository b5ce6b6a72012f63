/*
 * Drives the start screen through Robolectric against server() and checks where it leads: to
 * login, or to the home screen carrying push data. It also checks how the screen replaces an
 * unreachable API host from the host list, how a theme ad counts down before moving on, and how
 * the version-check service it starts behaves when the check fails and when an update is required.
 * The two fields capture the server's base URL and theme when the test is built. restore() then
 * puts back every shared global the tests change: AppConfig.apiBaseUrl, ServerApi's derived URLs,
 * and the server's hostList, version and theme.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pridatra.catchtoy.AppConfig;
import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.update.CheckNewVersionService;
import com.pridatra.catchtoy.update.UpdateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.StandInServer;

public class StartActivityTest extends AppTest {

    /**
     * Read when the test instance is constructed, before any test changes the server, so it holds
     * the reachable host that restore() puts back.
     */
    private final String live = server().baseUrl;
    private final String theme = server().theme;

    @Before
    public void grant() {
        // Granted on the shadow application before each test, so permission checks made by the
        // start screen find both held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void restore() {
        AppConfig.apiBaseUrl = live;
        // ServerApi's URLs are rebuilt from the base URL, so they must be refreshed after it is
        // restored, or later tests would see URLs on a host a test switched to.
        ServerApi.refreshUrls();
        server().hostList = live;
        server().version = null;
        server().theme = theme;
    }

    @Test
    public void startOpensLoginOrTheHomeScreenWithThePush() throws Exception {
        // With no saved app token, the first launch ends at login.
        launch(StartActivity.class, new Intent());
        waitForStart(LoginActivity.class);

        // The token from a login on server() is saved as the app token, which moves the second
        // launch past login; push_data must reach MainActivity2 unchanged.
        StandInServer.User user = server().login("start-user", "start", "");
        AppPrefs.getInstance().setAppToken(user.token);
        launch(StartActivity.class, new Intent().putExtra("push_data", "{\"toCode\":6}"));
        assertEquals("{\"toCode\":6}", waitForStart(MainActivity2.class).getStringExtra("push_data"));
    }

    @Test
    public void deadHostSwitchesToTheFirstAliveHostOfTheList() throws Exception {
        String dead = "http://127.0.0.1:9";
        // The dead host is listed first, set as the base URL and saved as the usable host, so the
        // screen must probe the list and settle on its second entry, live.
        server().hostList = dead + "|" + live;
        AppConfig.apiBaseUrl = dead;
        ServerApi.refreshUrls();
        AppPrefs.getInstance().setCanUseHost(dead);

        launch(StartActivity.class, new Intent());
        waitForStart(LoginActivity.class);
        assertEquals(live, AppConfig.apiBaseUrl);
        assertEquals(live, AppPrefs.getInstance().getCanUseHost());
        // sourceImgUrl follows the switch, which shows that ServerApi's URLs were rebuilt on the
        // new host and not only the config value.
        assertEquals(live + "/appv2/source/source-img", ServerApi.sourceImgUrl);
    }

    @Test
    public void deadHostWithTheHostListFailingAndNoneSavedGoesOnOnce() throws Exception {
        AppPrefs.getInstance().setCanUseHost("http://127.0.0.1:9");
        // The host list answers HTTP 500 and the only saved host is unreachable, yet the screen
        // must still reach login.
        server().failures.put("/hosts.json", 500);
        launch(StartActivity.class, new Intent());
        waitForStart(LoginActivity.class);
        int versionChecks = 0;
        // Each getNextStartedService call removes one queued service intent, so the loop counts
        // every service start; a count of 1 means the fall-through path started the version check
        // exactly once.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            versionChecks++;
        }
        assertEquals(1, versionChecks);
    }

    @Test
    public void themeWithAnAdShowsItAndCountsItsSeconds() throws Exception {
        server().theme = "{\"color_list\":{\"start\":\"#336699\"},"
                + "\"a_ad\":{\"image\":\"" + live + "/img/ad.png\",\"seconds\":5,\"toCode\":6}}";
        // Saved in prefs as well as served, so the theme is already present for the visibility
        // checks made right after launch.
        AppPrefs.getInstance().setAppTheme(server().theme);
        final StartActivity start = launch(StartActivity.class, new Intent());
        assertEquals(View.VISIBLE, start.findViewById(R.id.start_ad_layout).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.start_bg2).getVisibility());

        // The skip countdown becoming visible marks the start of the ad's 5 seconds.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return start.findViewById(R.id.start_skip_count_down).getVisibility() == View.VISIBLE;
            }
        });
        // At 4800 ms nothing has started yet; 300 ms more (5100 ms in all) passes 5 seconds and
        // LoginActivity starts, so the two checks bracket the ad's seconds value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Runs the version check the start screen starts, as Android does. */
    private static CheckNewVersionService runVersionCheck() throws Exception {
        // The one-element array lets the anonymous Callable hand back the intent it dequeued;
        // getNextStartedService removes that intent, so it must be captured on the same poll that
        // finds it.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;
            }
        });
        assertEquals(CheckNewVersionService.class.getName(), started[0].getComponent().getClassName());
        // Robolectric does not run started services by itself, so the captured intent is fed to a
        // built service, which is created and given one start command (flags 0, startId 1).
        return Robolectric.buildService(CheckNewVersionService.class, started[0]).create().startCommand(0, 1).get();
    }

    @Test
    public void versionCheckFailingOnAFreshDeviceStillOpensLogin() throws Exception {
        // The version endpoint answers 500, and login must still open.
        server().failures.put("/appv1/app/version", 500);
        launch(StartActivity.class, new Intent());
        final CheckNewVersionService service = runVersionCheck();
        waitForStart(LoginActivity.class);
        // the service's thread ends its work and stops the service; a throw there would leave it running
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    @Test
    public void requiredUpdateInstallsAndCloses() throws Exception {
        // The required update points its download at live; the first launch's check downloads the
        // apk.
        server().version = "{\"versionCode\":2,\"mustUpdate\":true,\"downloadUrl\":\"" + live + "/apk/2.apk\"}";
        launch(StartActivity.class, new Intent());
        runVersionCheck();
        // The wait ends once the saved NewVersionInfo no longer needs a download; by then the apk
        // file exists at UpdateHelper.getApkFilePath().
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppPrefs.getNewVersionInfo() != null && !AppPrefs.getNewVersionInfo().mNeedDownload;
            }
        });
        assertTrue(new File(UpdateHelper.getApkFilePath()).exists());
        // A second launch with the apk already present starts an ACTION_VIEW intent and finishes
        // the start screen.
        StartActivity again = launch(StartActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = nextStarted();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        assertTrue(again.isFinishing());
    }
}
