/*
 * Tests the my-toys list, opened from the profile screen, and the detail screen of a won toy. Toys
 * are won through ToyRoutes.win, and their expressStatus is changed directly in the server's games
 * list. The static helpers log in, open the list and wait for a row count, and read rows and text
 * views; MailToysActivityTest reuses login and text.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.session.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.StandInServer;
import server.ToyRoutes;

public class MyToysActivityTest extends AppTest {

    /**
     * Only the cookie is saved, with no user JSON; the nickname is 玩家 and the avatar is empty.
     */
    static StandInServer.User login(String openid) {
        StandInServer.User user = server().login(openid, "玩家", "");
        SessionManager.getInstance().saveCookie(user.token);
        return user;
    }

    /** Opens my toys from the profile and waits for its rows (header + toys). */
    static MyToysActivity myToys(final int rows) throws Exception {
        // The list is reached through the profile's item_my_toys click, so it is launched with the
        // Intent the profile built; the header is row 0, so n toys give n + 1 rows.
        ProfileActivity profile = launch(ProfileActivity.class, new Intent());
        profile.findViewById(R.id.item_my_toys).performClick();
        final MyToysActivity activity = launch(MyToysActivity.class, waitForStart(MyToysActivity.class));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_toys_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == rows;
            }
        });
        return activity;
    }

    /**
     * Row 0 is the header, so toys start at row 1.
     */
    static View row(MyToysActivity activity, int row) {
        return ((RecyclerView) activity.findViewById(R.id.my_toys_list)).getChildAt(row);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void wonToyListedOpensDetailAndShipping() throws Exception {
        StandInServer.User user = login("toys-list");
        ToyRoutes.win(server(), user, server().toy(101), false);
        MyToysActivity toys = myToys(2);
        // The header shows the shipping tip, and the toy row shows 小熊 for toy 101 with the kept
        // status 寄存中.
        assertEquals("满2个娃娃即可申请发货", ((TextView) row(toys, 0).findViewById(R.id.tips)).getText().toString());
        assertEquals("小熊", ((TextView) row(toys, 1).findViewById(R.id.item_name)).getText().toString());
        assertEquals("寄存中", ((TextView) row(toys, 1).findViewById(R.id.toy_status)).getText().toString());
        row(toys, 1).performClick();
        waitForStart(MyToyDetailActivity.class);
        toys.findViewById(R.id.my_toys_mail).performClick();
        waitForStart(MailToysActivity.class);
    }

    @Test
    public void detailShowsServersCurrentRecord() throws Exception {
        StandInServer.User user = login("toys-detail");
        String id = ToyRoutes.win(server(), user, server().toy(102), false);
        row(myToys(2), 1).performClick();
        // The status is set to 2 after the detail Intent was built but before the detail opens, so
        // 已发货 can only come from a new server request, not from the list's data.
        Intent intent = waitForStart(MyToyDetailActivity.class);
        for (StandInServer.Game game : server().games) {
            if (game.id.equals(id)) {
                game.expressStatus = 2;
            }
        }
        final MyToyDetailActivity detail = launch(MyToyDetailActivity.class, intent);
        assertEquals("兔子", text(detail, R.id.detail_name));
        assertEquals("满2个娃娃即可申请发货", text(detail, R.id.detail_tips));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, R.id.detail_status).equals("已发货");
            }
        });
    }

    @Test
    public void sfAndExchangedToysOnlyToast() throws Exception {
        StandInServer.User user = login("toys-sf");
        String id = ToyRoutes.win(server(), user, server().toy(101), false);
        ToyRoutes.win(server(), user, server().toy(103), true);
        // The ordinary toy becomes -1; since the 顺风 toy was won last, row 1 is the 顺风 toy and row
        // 2 is the exchanged one.
        for (StandInServer.Game game : server().games) {
            if (game.id.equals(id)) {
                game.expressStatus = -1;
            }
        }
        MyToysActivity toys = myToys(3);
        row(toys, 1).performClick();
        assertEquals("顺风娃娃不可单独邮寄", ShadowToast.getTextOfLatestToast());
        row(toys, 2).performClick();
        assertEquals("该娃娃已兑换", ShadowToast.getTextOfLatestToast());
        // Neither tap starts an activity; each only shows a toast.
        assertNull(nextStarted());
    }
}
