/*
 * Tests the invite-code screen against the server. Each test logs users in on the server and opens
 * the screen through open, which stores the user's token in the session, refreshes the user info
 * and builds the activity. bind then drives the form: it types a code, taps confirm and waits
 * until the latest toast has the expected text, the only sign the form's request has ended. The
 * first test checks that a bound code reaches the server and, once the session's copy catches up,
 * that a reopened screen shows the code in place of the form. The second checks that a blank code
 * and the user's own id are refused.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;

public class BindInviteCodeActivityTest extends AppTest {

    /**
     * Every controller opened in a test, so closeScreens can pause each one; a test that opens the
     * screen twice adds two entries.
     */
    private final List<ActivityController<BindInviteCodeActivity>> screens = new ArrayList<>();

    /** The screens stop listening to the session when they leave the foreground. */
    @After
    public void closeScreens() {
        for (ActivityController<BindInviteCodeActivity> screen : screens) {
            screen.pause();
        }
    }

    private BindInviteCodeActivity open(StandInServer.User user) throws Exception {
        // The token goes into the session before the refresh, so the refresh asks for this user's
        // info, and the screen is built after both.
        SessionManager.getInstance().saveCookie(user.token);
        ServerApi.refreshUserInfo();
        // setup() runs create, start and resume, so the screen is in the foreground and is
        // listening until closeScreens pauses it.
        screens.add(Robolectric.buildActivity(BindInviteCodeActivity.class, new Intent()).setup());
        return screens.get(screens.size() - 1).get();
    }

    private static void bind(BindInviteCodeActivity bind, String code, final String toast) throws Exception {
        ((EditText) bind.findViewById(R.id.invite_code)).setText(code);
        bind.findViewById(R.id.confirm).performClick();
        // waitFor runs the main looper until the toast text matches, and fails the test after
        // twenty seconds if it never does.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void theFormBindsTheInvitersCodeOnce() throws Exception {
        final StandInServer.User inviter = server().login("openid-inviter", "邀请人", "");
        StandInServer.User user = server().login("openid-invitee", "新玩家", "");
        BindInviteCodeActivity bind = open(user);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.bind_layout).getVisibility());
        bind(bind, inviter.id, "绑定成功");
        // The server's own record of the user is checked, right after the toast.
        assertEquals(inviter.id, user.inviteId);
        // The server changes first, and the app's user info only shows the new invite_id once a
        // refresh lands, so the screen is reopened only after that.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return inviter.id.equals(SessionManager.getInstance().getUserInfo().invite_id);
            }
        });
        bind = open(user);
        assertEquals(View.GONE, bind.findViewById(R.id.bind_layout).getVisibility());
        assertEquals("已绑定邀请码:" + inviter.id, ((TextView) bind.findViewById(R.id.bond_invite_code)).getText().toString());
    }

    @Test
    public void emptyAndOwnCodesAreRefused() throws Exception {
        StandInServer.User user = server().login("openid-invitee-2", "新玩家", "");
        BindInviteCodeActivity bind = open(user);
        // Two spaces get the same toast as empty input.
        bind(bind, "  ", "请输入邀请码");
        bind(bind, user.id, "邀请码无效");
        // "0" is the server's invite id for a user bound to no one, and it is still "0" after both
        // refusals.
        assertEquals("0", user.inviteId);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.bind_layout).getVisibility());
    }
}
