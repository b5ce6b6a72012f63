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

public class CoinHistoryActivityTest extends AppTest {

    private static void waitForRows(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    @Test
    public void recordsArePagedNewestFirstWithTheTotal() throws Exception {
        StandInServer.User user = server().login("openid-coins", "金币玩家", "");
        server().addCoins(user, 300, "充值");
        for (int i = 0; i < 24; i++) {
            server().addCoins(user, -10, "抓娃娃");
        }
        SessionManager.getInstance().saveCookie(user.token);
        ServerApi.refreshUserInfo();
        CoinHistoryActivity history = launch(CoinHistoryActivity.class, new Intent());
        RecyclerView list = (RecyclerView) history.findViewById(R.id.coin_list);
        waitForRows(list, 20);
        assertEquals("60", ((TextView) history.findViewById(R.id.balance)).getText().toString());
        assertEquals("-10", ((TextView) list.getChildAt(0).findViewById(R.id.coin_change)).getText().toString());
        list.smoothScrollToPosition(19);
        waitForRows(list, 25);
        list.smoothScrollToPosition(24);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(24);
                return last != null && "充值".equals(((TextView) last.itemView.findViewById(R.id.coin_remark)).getText().toString());
            }
        });
    }
}
