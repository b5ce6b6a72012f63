/*
 * Drives the player-show feed against the server that server() returns. Each test signs in a user,
 * opens the feed from the home screen and waits until the first page's 3 items are laid out.
 * Helpers find rows by scrolling them into view, read their texts, compare the like icon's image
 * and build finger drags out of touch events. Likes and replies are checked twice: once on the
 * screen right after the action, and again after a pull-to-refresh reloads the first page, so what
 * the server stored is tested too. Failures are set up by mapping a request path to a status in
 * server().failures before that request is made.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPreview;
import server.StandInServer;

public class PlayerShowActivityTest extends AppTest {

    /**
     * Runs before every test. The cookie carries the server's token, and the saved user JSON
     * carries the same id and nickname, so posts and replies by this user come back under that
     * nickname.
     */
    @Before
    public void login() {
        StandInServer.User user = server().login("openid-shows", "秀秀", "");
        SessionManager.getInstance().saveCookie(user.token);
        SessionManager.getInstance().saveUser("{\"id\":\"" + user.id + "\",\"nickname\":\"秀秀\"}");
    }

    /** The feed as a user reaches it: the home screen's player-show button, first page loaded. */
    private static PlayerShowActivity openFeed() throws Exception {
        // The click only starts the feed. waitForStart returns the intent it was started with, and
        // launching from that intent gives the activity the extras the home screen sent.
        launch(MainActivity2.class, new Intent()).findViewById(R.id.main_player_show).performClick();
        return loaded(launch(PlayerShowActivity.class, waitForStart(PlayerShowActivity.class)));
    }

    /**
     * Waits for both 3 adapter items and more than one laid-out row. An item count alone can be
     * reached before the layout pass, and row() would then find no views.
     */
    private static PlayerShowActivity loaded(PlayerShowActivity feed) throws Exception {
        final RecyclerView list = list(feed);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3 && list.getChildCount() > 1;
            }
        });
        return feed;
    }

    private static RecyclerView list(PlayerShowActivity feed) {
        return (RecyclerView) feed.findViewById(R.id.rv_player_list);
    }

    /** The row of this position, scrolled into view. */
    public static View row(final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getLayoutManager().findViewByPosition(position) != null;
            }
        });
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * getDrawable objects differ from call to call, but drawables loaded from one resource share a
     * constant state. Equal states therefore mean the icon shows the liked image.
     */
    private static boolean liked(PlayerShowActivity feed, View row) {
        return ((ImageView) row.findViewById(R.id.iv_player_show_like)).getDrawable().getConstantState()
                == feed.getResources().getDrawable(R.mipmap.playershow_zaned).getConstantState();
    }

    /** A finger moved over the view from y0 to y1. */
    private static void drag(View view, float y0, float y1) {
        // Sends a down, then ten moves 30 ms apart, then an up at 330 ms. With y0 20 and y1 420,
        // each move advances 40 pixels.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, 50, y1, 0));
    }

    /**
     * Pulls the feed down to refresh it and waits for the first page to come back. The refresh starts when the
     * spinner's animation ends, on a drawn frame: the test draws the frames the screen would.
     */
    private static void pullToRefresh(final PlayerShowActivity feed) throws Exception {
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) feed.findViewById(R.id.swipe_refresh_widget);
        final View screen = feed.getWindow().getDecorView();
        // The frames go into an off-screen bitmap the size of the decor view. Only the drawing
        // pass matters here, not the pixels.
        final Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Gets the decor view's private attach info and its drawing-time field by reflection. The
        // wait loop below writes the current uptime into that field before each frame it draws.
        Field info = View.class.getDeclaredField("mAttachInfo");
        info.setAccessible(true);
        final Object attachInfo = info.get(screen);
        final Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        // Brings row 0 into view first, because the pull only starts a refresh when the list
        // cannot scroll further up.
        row(list(feed), 0);
        // Real view animations are switched on only for this pull. They are switched off in
        // finally, so a failed assertion does not leave them on for later tests.
        ShadowView.setUseRealViewAnimations(true);
        try {
            // A 400 pixel pull, and refreshing must already be true by the time the finger lifts.
            drag(refresh, 20, 420);
            assertTrue(refresh.isRefreshing());
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // Each poll draws one frame stamped with the current time. The wait ends once
                    // the feed has turned refreshing off again.
                    drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
                    screen.draw(frame);
                    return !refresh.isRefreshing();
                }
            });
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
        // Waits for the reloaded first page, so callers read their rows from the new data.
        loaded(feed);
    }

    @Test
    public void feedShowsPostsWithPhotosAndCommentsAndPagesOnScrollEnd() throws Exception {
        final RecyclerView list = list(openFeed());
        // Row 0 is the pinned post: its sign icon shows, while row 1's sign is gone.
        View pinned = row(list, 0);
        assertEquals("抓娃娃小助手", text(pinned, R.id.tv_playershow_name));
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.iv_playershow_sign).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_playershow_sign).getVisibility());
        RecyclerView comments = (RecyclerView) pinned.findViewById(R.id.rv_player_show_commit);
        // A comment line reads as the author's nickname, a colon and a space, then the text.
        assertEquals("小美: 我也要参加", text(comments.getChildAt(0), R.id.tv_commit_content));

        RecyclerView photos = (RecyclerView) pinned.findViewById(R.id.rv_player_show_photo);
        assertEquals(3, photos.getChildCount());
        // Clicking the second of three photos should open the pager with all three URLs built on
        // the server's base URL, and with index 1 as the current item.
        photos.getChildAt(1).findViewById(R.id.player_show_image).performClick();
        Intent preview = waitForStart(PhotoPagerActivity.class);
        String img = server().baseUrl + "/img/";
        assertEquals(Arrays.asList(img + "show-1a.png", img + "show-1b.png", img + "show-1c.png"),
                preview.getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS));
        assertEquals(1, preview.getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, -1));

        // Scrolled to its end, the list asks for page 2: the long post (3 lines and "全文", its first 3 comments) and
        // the last post.
        row(list, 2);
        // This is the drag from 300 up to 100 that reaches the end with row 2 in view.
        drag(list, 300, 100);
        // Waits for more than 3 items rather than an exact count, which is why the checks that
        // follow count back from the end.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 3;
            }
        });
        int count = list.getAdapter().getItemCount();
        // The last item is the final post, and the long post sits just before it.
        assertEquals("企鹅到家啦", text(row(list, count - 1), R.id.tv_playershow_content));
        final View longPost = row(list, count - 2);
        // The full-text label may not be set yet when the row first appears, so it is polled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(longPost, R.id.hide_show).equals("全文");
            }
        });
        // Collapsed, the long post shows 3 lines and 3 comments, and the more-comments button is
        // visible.
        assertEquals(3, ((TextView) longPost.findViewById(R.id.tv_playershow_content)).getMaxLines());
        assertEquals(3, ((RecyclerView) longPost.findViewById(R.id.rv_player_show_commit)).getChildCount());
        assertEquals(View.VISIBLE, longPost.findViewById(R.id.rv_player_show_commit_btn_more).getVisibility());
    }

    @Test
    public void aFailedNextPageIsAskedForAgainOnTheNextScrollToTheEnd() throws Exception {
        final RecyclerView list = list(openFeed());
        // The failure is set after the first page has loaded, so only the next-page request gets
        // the 500.
        server().failures.put("/appv2/show/index", 500);
        // Clears any toast left over from opening, so only a toast from the failed page ends the
        // wait.
        ShadowToast.reset();
        row(list, 2);
        drag(list, 300, 100);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // With failures cleared, the same drag must request the page again. A failed load
        // therefore must not count as loaded or leave a request pending.
        server().failures.clear();
        drag(list, 300, 100);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 3;
            }
        });
        assertEquals("企鹅到家啦", text(row(list, list.getAdapter().getItemCount() - 1), R.id.tv_playershow_content));
    }

    @Test
    public void aLikeRaisesTheCountAndMarkAndTheServerKeepsIt() throws Exception {
        PlayerShowActivity feed = openFeed();
        View row = row(list(feed), 1);
        final TextView count = (TextView) row.findViewById(R.id.tv_player_show_like_num);
        // The expected count is the shown count plus one: 5 becomes 6. parseInt throws if the
        // label holds anything but a number.
        final String raised = String.valueOf(Integer.parseInt(count.getText().toString()) + 1);
        assertFalse(liked(feed, row));
        row.findViewById(R.id.iv_player_show_like).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count.getText().toString().equals(raised);
            }
        });
        assertTrue(liked(feed, row));

        // The count and icon checked after the refresh come from what the server stored, not from
        // the row's own state before the reload.
        pullToRefresh(feed);
        row = row(list(feed), 1);
        assertEquals(raised, text(row, R.id.tv_player_show_like_num));
        assertTrue(liked(feed, row));
    }

    @Test
    public void aFailedLikeShowsTheErrorAndChangesNothing() throws Exception {
        // Set before opening, so the feed loads normally and only the praise request fails.
        server().failures.put("/appv2/show/praise", 500);
        PlayerShowActivity feed = openFeed();
        View pinned = row(list(feed), 0);
        String count = text(pinned, R.id.tv_player_show_like_num);
        // The click goes to the count text rather than the icon, and it still sends a like.
        pinned.findViewById(R.id.tv_player_show_like_num).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // This is the toast text the app shows when the praise request fails.
                return "toPraisePlayershow fail".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(count, text(pinned, R.id.tv_player_show_like_num));
        assertFalse(liked(feed, pinned));
    }

    @Test
    public void aReplyToACommentIsSentAndShownAfterPullToRefresh() throws Exception {
        final PlayerShowActivity feed = openFeed();
        RecyclerView comments = (RecyclerView) row(list(feed), 0).findViewById(R.id.rv_player_show_commit);
        // Clicking a comment opens the reply bar, with a hint naming that comment's author.
        comments.getChildAt(0).findViewById(R.id.tv_commit_content).performClick();
        final View bar = feed.findViewById(R.id.rl_comment_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        EditText input = (EditText) feed.findViewById(R.id.et_player_show_comment);
        assertEquals("回复 小美:", input.getHint().toString());
        input.setText("一起去");
        feed.findViewById(R.id.tv_player_show_btn).performClick();
        // After a send the bar hides, a success toast shows and the input is emptied.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bar.getVisibility() == View.GONE;
            }
        });
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());

        pullToRefresh(feed);
        comments = (RecyclerView) row(list(feed), 0).findViewById(R.id.rv_player_show_commit);
        // The reply shows up as the pinned post's second comment: the sender's nickname, then the
        // hint text, then the typed text.
        assertEquals("秀秀: 回复 小美: 一起去", text(comments.getChildAt(1), R.id.tv_commit_content));
    }

    @Test
    public void sendNeedsTextAndAnEmptyCommentIsRefused() throws Exception {
        PlayerShowActivity feed = openFeed();
        // The comment icon opens the bar for a comment on the post itself, so the hint is empty.
        row(list(feed), 1).findViewById(R.id.iv_player_show_commit).performClick();
        EditText input = (EditText) feed.findViewById(R.id.et_player_show_comment);
        View send = feed.findViewById(R.id.tv_player_show_btn);
        assertEquals("", input.getHint().toString());
        // Send is enabled only while the input has text.
        assertFalse(send.isEnabled());
        input.setText("好");
        assertTrue(send.isEnabled());
        input.setText("");
        assertFalse(send.isEnabled());

        // Spaces count as text for the button, but the comment sent is empty: the server refuses it.
        input.setText("  ");
        send.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The bar stays open after a refused comment.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.rl_comment_layout).getVisibility());
    }

    @Test
    public void aPostedShowAppearsInTheFeed() throws Exception {
        PlayerShowActivity feed = openFeed();
        ((Toolbar) feed.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_matches_list).getActionView().performClick();
        PandaSendPlayerShowActvitiy send = launch(PandaSendPlayerShowActvitiy.class,
                waitForStart(PandaSendPlayerShowActvitiy.class));
        ((EditText) send.findViewById(R.id.send_show_content)).setText("我的第一只娃娃");
        send.findViewById(R.id.send_show_submit).performClick();
        // Submitting starts the feed again and finishes the send screen.
        Intent back = waitForStart(PlayerShowActivity.class);
        assertTrue(send.isFinishing());

        // The new show is row 1, just after the pinned row 0.
        View newest = row(list(loaded(launch(PlayerShowActivity.class, back))), 1);
        assertEquals("秀秀", text(newest, R.id.tv_playershow_name));
        assertEquals("我的第一只娃娃", text(newest, R.id.tv_playershow_content));
    }
}
