/*
 * Tests the claw game screen, PlayActivity, against the server and its socket, with helpers that
 * the other tests reuse. login sets the server balance and the app's saved copy separately,
 * connect opens the app's socket, api makes plain HTTP requests as a given user, and Phone plays a
 * turn over its own socket as another user. The tests follow a game from home to a win and then a
 * timed-out loss, cover the recharge and machine_busy paths, and check that messages for another
 * room or user are ignored.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.RoomInfo;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.session.SessionManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

public class PlayActivityTest extends AppTest {

    private StandInServer.User user;
    private PlayActivity play;

    /** Logs the user in with this balance on the server and as the app last saw it. */
    public static StandInServer.User login(String openid, int coins, String savedCoins) {
        // The nickname comes from the openid's length, so "openid-play", 11 characters, gives
        // 玩家11; the avatar path includes the openid.
        StandInServer.User user = server().login(openid, "玩家" + openid.length(), server().baseUrl + "/avatar/" + openid + ".png");
        // Only the difference is added, so the balance is set rather than raised: 100 followed by
        // 0 adds -100.
        server().addCoins(user, coins - user.coins, "test");
        SessionManager.getInstance().saveCookie(user.token);
        // savedCoins may differ from coins; that is how
        // tooFewCoinsOpenRechargeAndAStaleBalanceGetsMachineBusy gets a saved 100 against 0 on the
        // server.
        SessionManager.getInstance().saveUser("{\"id\":\"" + user.id + "\",\"nickname\":\"" + user.nickname + "\",\"avatar\":\""
                + user.avatar + "\",\"total_coin\":\"" + savedCoins + "\"}");
        return user;
    }

    /** Opens the app's socket to the stand-in unless it is open (only an open socket's message becomes lastSentMessage). */
    public static void connect() throws Exception {
        // Already-open sockets are left alone, and the wait ends only once a probe comes back as
        // lastSentMessage.
        if (!sends()) {
            WSManager.getInstance().connect();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return sends();
                }
            });
        }
    }

    private static boolean sends() {
        // The probe carries nanoTime so each one is unique, and an earlier probe cannot make the
        // check pass.
        String probe = "{\"action\":\"probe\",\"code\":0,\"sendAt\":" + System.nanoTime() + "}";
        WSManager.getInstance().send(probe);
        return probe.equals(WSManager.lastSentMessage);
    }

    /** A request of another phone of this user to the stand-in; returns the body. */
    public static String api(String path, StandInServer.User user, String query) throws Exception {
        // The token goes in the t parameter, and query is appended as given, with no encoding.
        URL url = new URL(server().baseUrl + path + "?t=" + user.token + "&" + query);
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            // With the \A delimiter, next() returns the whole body as one token.
            return in.useDelimiter("\\A").next();
        }
    }

    public static void touch(View view, int action) {
        // The event has time 0 and coordinates 0,0; the tests only send ACTION_DOWN and ACTION_UP.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * The fragment is cast unchecked to whatever type the caller expects, and only after it exists
     * and has a view.
     */
    public static <T> T waitForFragment(final android.support.v4.app.FragmentActivity activity, final String tag) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
                return f != null && f.getView() != null;
            }
        });
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Another player's phone: its own socket, playing the turn the server gave its user. */
    public static class Phone extends WebSocketClient {
        /**
         * Every server message is stored in arrival order, and play reads them with time-limited
         * polls.
         */
        private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

        public Phone() throws Exception {
            super(new URI(server().webSocketUrl));
            // connectBlocking returns once the handshake is done, so play can send at once.
            connectBlocking();
        }

        /** gameInit, the controls, the grab; returns the result's action. */
        public String play(StandInServer.User user, String roomId, String... controls) throws Exception {
            // One template serves every packet: the %s slots take the action, the control and the
            // token, in that order.
            String pack = "{\"action\":\"%s\",\"code\":0,\"data\":{\"userId\":\"" + user.id + "\",\"roomId\":\"" + roomId
                    + "\",\"control\":\"%s\",\"token\":\"%s\"}}";
            send(String.format(pack, "gameInit", "", ""));
            // The first reply must carry the game token; a reply missing within 5 seconds makes
            // the JSON parse fail.
            String token = new JSONObject(received.poll(5, TimeUnit.SECONDS)).getJSONObject("data").getString("token");
            for (String control : controls) {
                send(String.format(pack, "gameControl", control, token));
            }
            // go grabs, and the next message read is taken as the result, for example prizeYes for
            // a win.
            send(String.format(pack, "gameControl", "go", token));
            String result = new JSONObject(received.poll(5, TimeUnit.SECONDS)).getString("action");
            close();
            return result;
        }

        public void onMessage(String message) {
            received.add(message);
        }

        public void onOpen(ServerHandshake handshake) {
        }

        public void onClose(int code, String reason, boolean remote) {
        }

        public void onError(Exception e) {
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts with 100 coins both on the server and in the app.
        user = login("openid-play", 100, "100");
        connect();
    }

    /** The result dialog, once shown. */
    private View result() throws Exception {
        return ((Fragment) waitForFragment(play, "resultDialog")).getView();
    }

    private String title() throws Exception {
        return ((TextView) result().findViewById(R.id.title)).getText().toString();
    }

    private void waitForGame() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return play.findViewById(R.id.playing).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void aGameFromTheHomeScreenWinsOverTheToyAndLosesElsewhere() throws Exception {
        final MainActivity2 home = launch(MainActivity2.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = (RecyclerView) home.findViewById(R.id.toys_list);
                return list != null && list.getChildCount() > 0;
            }
        });
        ((RecyclerView) home.findViewById(R.id.toys_list)).getChildAt(0).findViewById(R.id.item_layout).performClick();
        Intent room = waitForStart(PlayActivity.class);
        // A game started from home carries from 1.
        assertEquals(1, room.getIntExtra("from", 0));
        play = launch(PlayActivity.class, room);
        // The wait ends when the member count reads 1人围观, the player alone in the room.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) play.findViewById(R.id.member_count)).getText().toString().equals("1人围观");
            }
        });

        play.findViewById(R.id.to_play).performClick();
        waitForGame();
        // Starting costs 10 coins, so 100 becomes 90 on the server's user.
        assertEquals(90, user.coins);
        // Seen from the right-side camera, down moves the claw right: over the toy.
        play.findViewById(R.id.change_cam).performClick();
        touch(play.findViewById(R.id.control_down), MotionEvent.ACTION_DOWN);
        // Idling between down and up lets the held move take effect before it is released.
        shadowOf(Looper.getMainLooper()).idle();
        touch(play.findViewById(R.id.control_down), MotionEvent.ACTION_UP);
        touch(play.findViewById(R.id.go), MotionEvent.ACTION_DOWN);
        // The win starts WinActivity; the last game is won by this user, its id is saved as the
        // last success game token, and the share image is that id's poster.
        Intent win = waitForStart(WinActivity.class);
        assertEquals(play.getString(R.string.win), title());
        StandInServer.Game won = server().games.get(server().games.size() - 1);
        assertTrue(won.won);
        assertEquals(user, won.user);
        assertEquals(won.id, AppPrefs.getInstance().getLastSuccessGameToken());
        assertEquals(server().baseUrl + "/img/poster-" + won.id + ".png", win.getStringExtra("share_img_url"));

        // Retry queues again; the countdown's grab where the claw starts misses the toy.
        result().findViewById(R.id.retry).performClick();
        waitForGame();
        // Moving the main looper on by 30 seconds runs out the countdown, which grabs by itself;
        // the loss costs 10 more, 90 to 80, and the balance view shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(play.getString(R.string.fail), title());
        assertFalse(server().games.get(server().games.size() - 1).won);
        assertEquals(80, user.coins);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) play.findViewById(R.id.balance)).getText().toString().contains("80");
            }
        });
    }

    private static Intent room(StandInServer.User user, int from, String roomId) throws Exception {
        // The server's room/machine data is parsed into RoomInfo under room_info, the same extra
        // the machine list sends.
        String data = new JSONObject(api("/appv1/room/machine", user, "roomId=" + roomId)).getString("data");
        return new Intent().putExtra("from", from).putExtra("room_info", new Gson().fromJson(data, RoomInfo.class));
    }

    @Test
    public void tooFewCoinsOpenRechargeAndAStaleBalanceGetsMachineBusy() throws Exception {
        // With 0 coins both on the server and saved, opening the room goes to RechargeActivity and
        // passes from 3 on.
        login("openid-play", 0, "0");
        launch(PlayActivity.class, room(user, 3, "201"));
        assertEquals(3, waitForStart(RechargeActivity.class).getIntExtra("from", 0));

        // With 0 on the server but 100 saved, the app tries to play, and the result dialog is
        // titled machine_busy; after cancel the room's inuseUser id is 0.
        login("openid-play", 0, "100");
        play = launch(PlayActivity.class, room(user, 3, "201"));
        assertEquals(play.getString(R.string.machine_busy), title());
        result().findViewById(R.id.cancel).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return api("/appv1/room/user-list", user, "roomId=201").contains("\"inuseUser\":{\"id\":0}");
            }
        });
    }

    @Test
    public void messagesForAnotherRoomOrUserAreIgnored() throws Exception {
        play = launch(PlayActivity.class, room(user, 1, "201"));
        // gameInitOK names room 202 while the screen shows 201, and the next two messages name
        // user 1, not this user; none may start a game or show the result dialog.
        WSManager.dispatch(0, "{\"action\":\"gameInitOK\",\"data\":{\"roomId\":\"202\",\"userId\":\"" + user.id
                + "\",\"deviceCode\":\"d\",\"token\":\"t\"}}");
        WSManager.dispatch(0, "{\"action\":\"gameInitError\",\"data\":{\"roomId\":\"201\",\"userId\":\"1\"}}");
        WSManager.dispatch(0, "{\"action\":\"prizeNo\",\"data\":{\"roomId\":\"201\",\"userId\":\"1\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, play.findViewById(R.id.playing).getVisibility());
        assertNull(play.getSupportFragmentManager().findFragmentByTag("resultDialog"));
    }
}
