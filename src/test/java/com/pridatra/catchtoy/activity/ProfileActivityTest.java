/*
 * Opens the profile from the home screen for a signed-in user. It checks what the profile shows,
 * where its rows lead, that its switches persist and that logout ends the session. Each profile is
 * built through an ActivityController and kept in screens, so that closeScreens can take every one
 * through pause, stop and destroy after the test.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;

public class ProfileActivityTest extends AppTest {

    private StandInServer.User user;
    private final List<ActivityController<ProfileActivity>> screens = new ArrayList<>();

    @Before
    public void signIn() {
        user = server().login("openid-profile", "小红", "");
        SessionManager.getInstance().saveCookie(user.token);
        // Both refreshes run before any profile opens, so the screen has the user's data when it
        // starts.
        ServerApi.refreshUserInfo();
        ServerApi.refreshPayUrls();
    }

    /** The profile listens to the session until it is destroyed. */
    @After
    public void closeScreens() {
        for (ActivityController<ProfileActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private ProfileActivity open() throws Exception {
        launch(MainActivity2.class, new Intent()).findViewById(R.id.main_profile).performClick();
        // setup runs create through resume on the intent the click started with, and the
        // controller is kept for teardown.
        screens.add(Robolectric.buildActivity(ProfileActivity.class, waitForStart(ProfileActivity.class)).setup());
        return screens.get(screens.size() - 1).get();
    }

    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndItsRowsOpenTheirScreens() throws Exception {
        ProfileActivity profile = open();
        assertEquals("小红", text(profile, R.id.nick_name));
        assertEquals(user.id, text(profile, R.id.mine_invite));
        // The balance is the recharge_count string formatted with the server's coin count.
        assertEquals(profile.getString(R.string.recharge_count, user.coins), text(profile, R.id.balance));
        profile.findViewById(R.id.item_coin_record).performClick();
        waitForStart(CoinHistoryActivity.class);
        profile.findViewById(R.id.item_invite).performClick();
        waitForStart(ShareActivity.class);
        profile.findViewById(R.id.item_bind_invite_code).performClick();
        waitForStart(BindInviteCodeActivity.class);
        RecyclerView menu = (RecyclerView) profile.findViewById(R.id.rv_custom_menu);
        // The first custom menu row should open the web screen with the server's help URL.
        menu.getChildAt(0).findViewById(R.id.custom_menu_layout).performClick();
        assertEquals(server().baseUrl + "/help", waitForStart(WebActivity.class).getStringExtra(WebActivity.URL_EXTRA));
    }

    @Test
    public void switchesPersistAndTheProfileFollowsUserChanges() throws Exception {
        final ProfileActivity profile = open();
        // The click flips the stored preference. A second profile opened afterwards must show the
        // flipped value in its switch.
        boolean music = AppPrefs.getInstance().isGameMusicOn();
        profile.findViewById(R.id.game_music).performClick();
        assertEquals(!music, AppPrefs.getInstance().isGameMusicOn());
        assertEquals(!music, ((Switch) open().findViewById(R.id.bg_music_switch)).isChecked());
        // Adds 30 coins on the server and refreshes the user info. The profile that is already
        // open must then show the new balance.
        server().addCoins(user, 30, "赠送");
        ServerApi.refreshUserInfo();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(profile, R.id.balance).equals(profile.getString(R.string.recharge_count, user.coins));
            }
        });
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        ProfileActivity profile = open();
        profile.findViewById(R.id.logout).performClick();
        waitForStart(LoginActivity.class);
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertTrue(profile.isFinishing());
    }
}
