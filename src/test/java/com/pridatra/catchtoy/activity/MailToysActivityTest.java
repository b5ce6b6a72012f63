/*
 * Tests the ship screen, MailToysActivity, with toys won on the server through ToyRoutes.win,
 * whose last argument marks a toy as 顺风. The helpers open the screen and wait for a row count, tap
 * rows by position, and read a game's expressStatus straight from the server's games list, so a
 * test can check what a confirm changed. The tests cover an address saved in AddressActivity
 * reaching the ship screen, a confirmed shipment, the retry after a failed load, and each refusal
 * raised before the confirm dialog.
 */
package com.pridatra.catchtoy.activity;

import static com.pridatra.catchtoy.activity.MyToysActivityTest.login;
import static com.pridatra.catchtoy.activity.MyToysActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.helper.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.StandInServer;
import server.ToyRoutes;

public class MailToysActivityTest extends AppTest {

    /** AppPrefs is a singleton that outlives a test: start each without a saved address. */
    @Before
    public void noAddress() {
        AppPrefs.getInstance().setAddress("");
    }

    /** The ship screen once its list shows this many toys. */
    static MailToysActivity mailToys(final int rows) throws Exception {
        // Launched with an empty Intent; the wait needs exactly rows children, so it also covers
        // the list arriving from the server.
        final MailToysActivity activity = launch(MailToysActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) activity.findViewById(R.id.toys_list)).getChildCount() == rows;
            }
        });
        return activity;
    }

    /**
     * row is a RecyclerView child position; shipsSelectedToysThroughConfirm clicks rows 1 to 3 to
     * select them and leaves row 0.
     */
    static void select(MailToysActivity activity, int row) {
        ((RecyclerView) activity.findViewById(R.id.toys_list)).getChildAt(row).performClick();
    }

    /**
     * -2 comes back when no game has the id, which none of the statuses the tests use can be: 0
     * kept, 1 after a ship request, and -1 and 2 set directly in MyToysActivityTest.
     */
    static int status(String id) {
        for (StandInServer.Game game : server().games) {
            if (game.id.equals(id)) {
                return game.expressStatus;
            }
        }
        return -2;
    }

    @Test
    public void addressEnteredInAppShowsOnShipScreen() throws Exception {
        login("mail-address");
        // A controller keeps this instance so it can be stopped while AddressActivity is in front
        // and restarted afterwards, the path on which the screen must pick up the new address.
        ActivityController<MailToysActivity> controller = Robolectric.buildActivity(MailToysActivity.class).setup();
        final MailToysActivity mail = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mail.findViewById(R.id.no_address).isShown();
            }
        });
        mail.findViewById(R.id.set_address).performClick();
        // The Intent started by the set_address click is launched as a real activity so its form
        // can be filled in.
        AddressActivity address = launch(AddressActivity.class, waitForStart(AddressActivity.class));
        controller.pause().stop();
        ((EditText) address.findViewById(R.id.address_name)).setText("张三");
        ((EditText) address.findViewById(R.id.address_tel)).setText("13800000000");
        ((EditText) address.findViewById(R.id.address_city)).setText("杭州");
        address.findViewById(R.id.address_save).performClick();
        // Saving finishes the address screen; the saved address is then read both by the restarted
        // ship screen and by a new AddressActivity, whose city field comes back filled.
        assertTrue(address.isFinishing());
        controller.restart().resume();
        assertTrue(mail.findViewById(R.id.has_address).isShown());
        // Name and phone are joined by four spaces.
        assertEquals("张三    13800000000", text(mail, R.id.name_and_phone));
        assertEquals("杭州", launch(AddressActivity.class, new Intent()).<EditText>findViewById(R.id.address_city).getText().toString());
    }

    @Test
    public void shipsSelectedToysThroughConfirm() throws Exception {
        StandInServer.User user = login("mail-ship");
        // Four wins: a and b ordinary, sf flagged, kept ordinary; the statuses checked after the
        // confirm show that row 0 is kept and rows 1 to 3 hold a, b and sf.
        String a = ToyRoutes.win(server(), user, server().toy(101), false);
        String b = ToyRoutes.win(server(), user, server().toy(102), false);
        String sf = ToyRoutes.win(server(), user, server().toy(103), true);
        String kept = ToyRoutes.win(server(), user, server().toy(101), false);
        // The address is saved as JSON with these keys before the screen opens, so the confirm
        // shows its dialog instead of opening AddressActivity.
        AppPrefs.getInstance().setAddress("{\"contact_person\":\"李四\",\"tel\":\"13900000000\",\"province\":\"浙江\","
                + "\"city\":\"杭州\",\"area\":\"西湖\",\"address\":\"一号\",\"remark\":\"轻放\"}");
        final MailToysActivity mail = mailToys(4);
        select(mail, 1);
        select(mail, 2);
        select(mail, 3);
        // The confirm button only opens the dialog tagged "confirm"; the dialog's own
        // post_toy_confirm button sends the request.
        mail.findViewById(R.id.confirm).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mail.getSupportFragmentManager().findFragmentByTag("confirm") != null;
            }
        });
        DialogFragment dialog = (DialogFragment) mail.getSupportFragmentManager().findFragmentByTag("confirm");
        dialog.getDialog().findViewById(R.id.post_toy_confirm).performClick();
        // After the request the screen finishes and opens WebActivity on the server's /express
        // page, with the toys in the query.
        Intent web = waitForStart(WebActivity.class);
        assertTrue(mail.isFinishing());
        assertTrue(web.getStringExtra(WebActivity.URL_EXTRA).startsWith(server().baseUrl + "/express?toys="));
        // Shipped toys move to expressStatus 1 while the unselected one stays at 0, so reopening
        // the screen lists just that one toy.
        assertEquals(1, status(a));
        assertEquals(1, status(b));
        assertEquals(1, status(sf));
        assertEquals(0, status(kept));
        mailToys(1);
    }

    @Test
    public void aFailedLoadShowsTheErrorLayoutWhoseTapLoadsAgain() throws Exception {
        StandInServer.User user = login("mail-failed");
        ToyRoutes.win(server(), user, server().toy(101), false);
        // The express list path answers 500 until failures is cleared, so the first load fails and
        // the error layout shows.
        server().failures.put("/appv2/wawa/express", 500);
        final MailToysActivity mail = launch(MailToysActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mail.findViewById(R.id.network_exception_layout).isShown();
            }
        });
        server().failures.clear();
        // Tapping the error layout loads again, and this time the list shows the one won toy.
        mail.findViewById(R.id.network_exception_layout).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) mail.findViewById(R.id.toys_list)).getChildCount() == 1;
            }
        });
    }

    @Test
    public void shipRulesRefuseBeforeConfirm() throws Exception {
        StandInServer.User user = login("mail-rules");
        ToyRoutes.win(server(), user, server().toy(101), false);
        ToyRoutes.win(server(), user, server().toy(102), false);
        ToyRoutes.win(server(), user, server().toy(103), true);
        MailToysActivity mail = mailToys(3);
        // Each refusal is read from the latest toast. With nothing selected, the toast asks the
        // user to pick toys.
        mail.findViewById(R.id.confirm).performClick();
        assertEquals("请选择需要发货的娃娃", ShadowToast.getTextOfLatestToast());
        // Row 0 is the 顺风 toy, the last one won, and it may not be shipped on its own.
        select(mail, 0);
        mail.findViewById(R.id.confirm).performClick();
        assertEquals("顺风娃娃不可单独邮寄", ShadowToast.getTextOfLatestToast());
        // The 顺风 toy and one ordinary toy are still refused, because at least two ordinary toys
        // are needed.
        select(mail, 1);
        mail.findViewById(R.id.confirm).performClick();
        assertEquals("2个(含)以上非顺风娃娃才能申请发货", ShadowToast.getTextOfLatestToast());
        // None of the refusals so far has started an activity.
        assertNull(nextStarted());
        // With all three selected the rules pass, but there is no address: a toast and
        // AddressActivity follow instead of the confirm dialog.
        select(mail, 2);
        mail.findViewById(R.id.confirm).performClick();
        assertEquals("请设置收货信息", ShadowToast.getTextOfLatestToast());
        waitForStart(AddressActivity.class);
        assertNull(mail.getSupportFragmentManager().findFragmentByTag("confirm"));
    }
}
