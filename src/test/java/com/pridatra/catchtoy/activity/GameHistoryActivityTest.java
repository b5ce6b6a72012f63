/*
 * Checks that a game the user won on the server appears in the game history. The test records a
 * win for toy 102, logs in, launches the screen and waits for its single row, then checks that
 * row's toy name and status text.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.session.SessionManager;

import org.junit.Test;

import java.util.concurrent.Callable;

import server.StandInServer;
import server.ToyRoutes;

public class GameHistoryActivityTest extends AppTest {

    @Test
    public void theUsersGamesAreListed() throws Exception {
        StandInServer.User user = server().login("openid-games", "游戏玩家", "");
        // The win is recorded before the screen opens, so the screen's first load already includes
        // it.
        ToyRoutes.win(server(), user, server().toy(102), false);
        SessionManager.getInstance().saveCookie(user.token);
        ServerApi.refreshUserInfo();
        GameHistoryActivity history = launch(GameHistoryActivity.class, new Intent());
        final RecyclerView list = (RecyclerView) history.findViewById(R.id.bill_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one row is waited for, the single game this user has.
                return list.getChildCount() == 1;
            }
        });
        assertEquals("兔子", ((TextView) list.getChildAt(0).findViewById(R.id.game_name)).getText().toString());
        assertEquals("抓取成功", ((TextView) list.getChildAt(0).findViewById(R.id.game_status)).getText().toString());
    }
}
