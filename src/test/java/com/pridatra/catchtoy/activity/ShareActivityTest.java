/*
 * Opens the invite share screen. One test waits for the poster and the share buttons to appear,
 * then checks that sharing to an installed app succeeds and sharing to one that is not installed
 * fails. The other test checks that a failed poster request stops the spinner and shows the error
 * layout, and that clicking the error layout loads the screen again.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.session.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.StandInServer;

public class ShareActivityTest extends AppTest {

    @Test
    public void thePosterIsShownAndSharedWhereTheAppIsInstalled() throws Exception {
        StandInServer.User user = server().login("openid-share", "分享玩家", "");
        SessionManager.getInstance().saveCookie(user.token);
        ServerApi.refreshUserInfo();
        // Only the WeChat package is installed. The circle button is therefore expected to
        // succeed, while the QQ button toasts share_failed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        final ShareActivity share = launch(ShareActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The poster and the share buttons come from two loads of the link, in either order.
                return share.findViewById(R.id.share_layout).getVisibility() == View.VISIBLE
                        && ((ImageView) share.findViewById(R.id.share_img)).getDrawable() != null;
            }
        });
        share.findViewById(R.id.share_to_circle).performClick();
        // Runs the work posted to the main thread, so the click's toast exists before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.share_to_qq).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(share.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPosterRequestStopsTheSpinnerAndTheErrorLayoutLoadsAgain() throws Exception {
        StandInServer.User user = server().login("openid-share-failed", "分享玩家", "");
        SessionManager.getInstance().saveCookie(user.token);
        // Only the poster request fails, and it is set before the screen launches.
        server().failures.put("/appv1/invite/poster", 500);
        final ShareActivity share = launch(ShareActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return share.findViewById(R.id.network_exception_layout).isShown();
            }
        });
        // Once the request has failed, the spinner must not be left running behind the error
        // layout.
        assertFalse(((SwipeRefreshLayout) share.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        server().failures.clear();
        // With failures cleared, clicking the error layout must load the share layout.
        share.findViewById(R.id.network_exception_layout).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return share.findViewById(R.id.share_layout).getVisibility() == View.VISIBLE;
            }
        });
    }
}
