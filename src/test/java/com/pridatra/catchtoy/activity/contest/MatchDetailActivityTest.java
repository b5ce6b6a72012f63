/*
 * Tests the contest detail screen reached from the contest list. open() taps a list card and
 * builds the detail screen from the started intent. The static helpers wait for, scroll to and
 * read rows of its users list, where row 0 is the header holding the contest info. The tests cover
 * a sign-up contest, a contest being played, and a ticket that Alipay fails to buy and WeChat pay
 * buys. Each test uses its own openid, so each starts as a new user.
 */
package com.pridatra.catchtoy.activity.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.contest.MatchesData;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.ContestRoutes;

public class MatchDetailActivityTest extends AppTest {

    /** Opens the list from home as a new user and taps the contest card at this position. */
    static ActivityController<MatchDetailActivity> open(String openid, int position) throws Exception {
        // Ten items are awaited before scrolling so that the position exists. Scrolling and idling
        // bind its view holder; without that, findViewHolderForAdapterPosition returns null.
        RecyclerView list = (RecyclerView) MatchesActivityTest.open(openid).get().findViewById(R.id.matches_list);
        MatchesActivityTest.waitForItems(list, 10);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_layout).performClick();
        // The started intent is built into a real screen, which is returned only after three rows
        // (header plus two players) appear.
        ActivityController<MatchDetailActivity> detail = Robolectric.buildActivity(MatchDetailActivity.class,
                waitForStart(MatchDetailActivity.class)).setup();
        waitForRows(detail.get(), 3);
        return detail;
    }

    static void waitForRows(MatchDetailActivity detail, final int rows) throws Exception {
        final RecyclerView users = (RecyclerView) detail.findViewById(R.id.users_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An at-least test lets callers wait for a list that grows, such as 4 rows after a
                // ticket is bought.
                return users.getAdapter().getItemCount() >= rows;
            }
        });
    }

    static View row(MatchDetailActivity detail, int position) {
        RecyclerView users = (RecyclerView) detail.findViewById(R.id.users_list);
        // Scrolled and idled so the row at position has a bound view holder to read.
        users.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return users.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void signUpDetailShowsTheContestThePaymentAndTheCheckIns() throws Exception {
        MatchDetailActivity detail = open("openid-contest-detail", 1).get();
        View header = row(detail, 0);
        assertEquals("夜场积分赛", text(header, R.id.match_name));
        // The whole base_info text is the assertion message, so a failed contains check shows what
        // was actually displayed.
        assertTrue(text(header, R.id.base_info), text(header, R.id.base_info).contains("门票: 5元\n游戏次数: 3\n单次限时: 30秒"));
        // Five prize lines of the form "<n>元", separated by newlines with none after the last, for
        // example "100元\n50元\n30元\n20元\n10元".
        assertTrue(text(header, R.id.prize_info).matches("(\\d+元\n){4}\\d+元"));
        assertTrue(text(header, R.id.rules).contains("可玩3局"));
        assertEquals(View.VISIBLE, header.findViewById(R.id.check_in_layout).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.check_in_user_list_header).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.playing_layout).getVisibility());
        assertEquals("选手1", text(row(detail, 1), R.id.nick_name));
        assertEquals("2", text(row(detail, 2), R.id.rank_text));
    }

    @Test
    public void playingDetailRanksThePlayersAndOpensTheRooms() throws Exception {
        MatchDetailActivity detail = open("openid-contest-playing", 3).get();
        View header = row(detail, 0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.playing_layout).getVisibility());
        assertEquals("观看比赛", text(header, R.id.playing_content));
        assertEquals(View.VISIBLE, header.findViewById(R.id.prize_user_list_header).getVisibility());
        assertEquals(View.VISIBLE, row(detail, 1).findViewById(R.id.rank_img).getVisibility());
        // The catch count reads as two numbers split by a slash, like "2/3".
        assertTrue(text(row(detail, 1), R.id.catch_count).matches("\\d+/\\d+"));

        header.findViewById(R.id.playing_image).performClick();
        Intent rooms = waitForStart(MatchRoomsActivity.class);
        // The contest handed to the rooms screen is the one with id "1".
        assertEquals("1", ((MatchesData.ContestListBean) rooms.getParcelableExtra("match_machine_list_info")).getId());
    }

    @Test
    public void ticketIsRefusedUnpaidAndBoughtWhenTheTestPays() throws Exception {
        ActivityController<MatchDetailActivity> controller = open("openid-contest-ticket", 1);
        MatchDetailActivity detail = controller.get();
        // Alipay with no preset result ends with the cancel toast. Pausing and resuming reloads
        // the rows, and check_in_layout stays visible, so no ticket was bought.
        row(detail, 0).findViewById(R.id.ali_pay).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "用户中途取消".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        controller.pause().resume();
        waitForRows(detail, 3);
        assertEquals(View.VISIBLE, row(detail, 0).findViewById(R.id.check_in_layout).getVisibility());

        installWeChat();
        row(detail, 0).findViewById(R.id.wechat_pay).performClick();
        String prepayId = waitForWeChatPay();
        // The prepay id minus its first two characters is marked paid through ContestRoutes before
        // WeChat's answer (0) reaches WXPayEntryActivity, which must finish at once.
        ContestRoutes.pay(prepayId.substring(2));
        assertTrue(launch(WXPayEntryActivity.class, weChatAnswer(0, prepayId)).isFinishing());
        controller.pause().resume();
        // After the resume, a fourth row appears for the buyer; check_in_layout hides and
        // checked_content starts with "游戏即将开始".
        waitForRows(detail, 4);
        View header = row(detail, 0);
        assertEquals(View.GONE, header.findViewById(R.id.check_in_layout).getVisibility());
        assertTrue(text(header, R.id.checked_content).startsWith("游戏即将开始"));
        assertEquals("选手", text(row(detail, 3), R.id.nick_name));
    }
}
