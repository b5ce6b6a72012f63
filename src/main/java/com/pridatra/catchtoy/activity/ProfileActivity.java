/*
 * Shows the signed-in user's profile screen, including name, id, coin balance, avatar, theme
 * images and a server-provided menu, with rows that open related screens or flip sound settings.
 * onCreate binds views, applies the theme, wires listeners and subscribes to session changes until
 * onDestroy. Each onResume refills user data and subscribes to websocket data until onPause. A
 * session change either refreshes the fields or, when the user becomes null, goes to login and
 * closes the screen. A websocket "userWait" message opens a queue dialog.
 */
package com.pridatra.catchtoy.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.CustomMenu;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.bean.ThemeInfo;
import com.pridatra.catchtoy.bean.UserInfo;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.umeng.UmengUtil;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.ThemeUtil;
import com.pridatra.catchtoy.widget.CircleImageView;
import com.pridatra.catchtoy.widget.CustomMenuAdapter;

import java.util.List;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * This one object handles clicks for every wired view, receives session updates and receives
 * websocket data.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, SessionManager.SessionListener, WSManager.DataCallback {
    private static final String TAG = ProfileActivity.class.getSimpleName();
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.my_balance)
    RelativeLayout mMyBalance;
    /**
     * Passed to WebActivity.start as the page type when the balance row opens the recharge page.
     */
    public static final int RECHARGE_TYPE = 2;
    @Bind(R.id.nick_name)
    TextView mNickName;
    @Bind(R.id.id)
    TextView mId;
    @Bind(R.id.user_icon)
    CircleImageView mIcon;
    @Bind(R.id.balance)
    TextView mBalance;
    @Bind(R.id.logout)
    ImageView mLogout;
    @Bind(R.id.mine_invite)
    TextView mMyInviteCode;
    @Bind(R.id.item_invite)
    RelativeLayout mInviteLayout;
    @Bind(R.id.item_coin_record)
    RelativeLayout mCoinRecord;
    @Bind(R.id.item_bind_invite_code)
    RelativeLayout mBindInviteCode;
    @Bind(R.id.item_my_toys)
    RelativeLayout mMyToys;
    @Bind(R.id.game_music)
    RelativeLayout mBgMusic;
    @Bind(R.id.bg_music_switch)
    Switch mBgMusicSwitch;
    @Bind(R.id.game_effect)
    RelativeLayout mGameEffect;
    @Bind(R.id.game_effect_switch)
    Switch mGameEffectSwitch;
    @Bind(R.id.mine_head_layout)
    RelativeLayout headLayout;

    @Bind(R.id.user_icon_border)
    ImageView ivBorder;
    /**
     * Created in initViews and filled in refreshMenu, so refreshMenu must not run before
     * initViews.
     */
    private CustomMenuAdapter menuAdapter;
    private LinearLayoutManager layoutManager;

    @Bind(R.id.rv_custom_menu)
    RecyclerView rvMenu;


    @Bind(R.id.item_cache)
    RelativeLayout mBtnCache;

    /**
     * Starting at 0 makes the first tap on the id only record its time, since the elapsed time is
     * then huge.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Binding has to follow setContentView so the views exist. It also has to precede
        // loadTheme and initViews, which use the bound fields directly.
        ButterKnife.bind(this);
        loadTheme();
        initViews();
        // The listener stays registered until onDestroy, so session changes arrive even while the
        // screen is paused.
        SessionManager.getInstance().addListener(this);
    }

    private void loadTheme() {
        ThemeInfo themeInfo = AppPrefs.getInstance().getAppTheme();

        // Without a stored theme only the avatar border is hidden. The header background and
        // logout icon keep what the layout gives them.
        if (themeInfo != null) {
            ivBorder.setVisibility(View.VISIBLE);
            ThemeUtil.loadImage(this, themeInfo.getImg_list().getUser_head(), ivBorder);

            // The header background is set asynchronously once Glide delivers the image. If the
            // load never succeeds, the background stays unchanged.
            Glide.with(this).load(themeInfo.getImg_list().getUser_center()).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    headLayout.setBackground(drawable);
                }
            });

            ThemeUtil.loadImage(this, themeInfo.getImg_list().getQuit(), mLogout);

        } else {
            ivBorder.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        mToolbar.setTitle(getTitle());
        mToolbar.setNavigationOnClickListener(this);
        mMyBalance.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mCoinRecord.setOnClickListener(this);
        mInviteLayout.setOnClickListener(this);
        mBindInviteCode.setOnClickListener(this);
        mMyToys.setOnClickListener(this);
        mGameEffect.setOnClickListener(this);
        mBgMusic.setOnClickListener(this);
        mBtnCache.setOnClickListener(this);
        // The switches show the stored preferences at creation. Later changes go through the row
        // clicks and the toggle methods.
        mBgMusicSwitch.setChecked(AppPrefs.getInstance().isGameMusicOn());
        mGameEffectSwitch.setChecked(AppPrefs.getInstance().isGameEffectOn());
        // The id text gets a listener only to feed the double-tap check.
        mId.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        rvMenu.setLayoutManager(layoutManager);
        menuAdapter = new CustomMenuAdapter(this);
        rvMenu.setAdapter(menuAdapter);
    }

    private void refreshMenu() {
        List<CustomMenu> menus = SessionManager.getInstance().getCustomMenus();
        // A null or empty menu list hides the list entirely rather than showing an empty area.
        if (menus != null && menus.size() > 0) {
            rvMenu.setVisibility(View.VISIBLE);
            menuAdapter.setMenus(menus);
        } else {
            rvMenu.setVisibility(View.GONE);
        }
    }

    private void refreshUser() {
        UserInfo user = SessionManager.getInstance().getUserInfo();
        if (user != null) {
            mNickName.setText(user.nickname);
            mId.setText(String.valueOf(user.id));
            // The recharge_count format string receives total_coin as its argument.
            mBalance.setText(String.format(getString(R.string.recharge_count), user.total_coin));
            // The invite code shown is the user id itself.
            mMyInviteCode.setText(String.valueOf(user.id));
            Glide.with(getApplicationContext()).load(user.avatar).into(mIcon);
            // The menu is refreshed only when a user is present, so with no user it keeps its
            // previous state.
            refreshMenu();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the id text does not open anything; it feeds the double-tap check in
            // showChannelOnDoubleTap.
            case R.id.id:
                showChannelOnDoubleTap();
                break;
            case R.id.my_balance:
                String url = SessionManager.getInstance().getPayUrl();
                WebActivity.start(this, RECHARGE_TYPE, getString(R.string.recharge_title), url);
                break;
            case R.id.item_coin_record:
                startActivity(new Intent(ProfileActivity.this, CoinHistoryActivity.class));
                break;
            case R.id.item_my_toys:
                startActivity(new Intent(ProfileActivity.this, MyToysActivity.class));
                break;
            case R.id.item_invite:
                startActivity(new Intent(ProfileActivity.this, ShareActivity.class));
                break;
            case R.id.item_bind_invite_code:
                startActivity(new Intent(ProfileActivity.this, BindInviteCodeActivity.class));
                break;
            case R.id.game_music:
                refreshMusicSwitch();
                break;
            case R.id.game_effect:
                refreshEffectSwitch();
                break;

            case R.id.item_cache:
                clearCache();
                break;
            case R.id.logout:
                logout();
                break;
            // This catches any click not matched above, including the toolbar navigation button.
            default:
                onBackPressed();
                break;
        }
    }

    private void clearCache() {
        WebViewCacheInterceptorInst.getInstance().clearCache();
        showToast(R.string.clearchche_tip);
    }

    private void refreshEffectSwitch() {
        // toggleGameEffect returns the new state, which the switch then mirrors. The switch
        // therefore follows the stored value rather than its own tap.
        mGameEffectSwitch.setChecked(AppPrefs.getInstance().toggleGameEffect());
    }

    private void refreshMusicSwitch() {
        mBgMusicSwitch.setChecked(AppPrefs.getInstance().toggleGameMusic());
    }

    private void logout() {
        // Nothing here leaves the screen. Navigation to login happens in onUserInfoChanged when it
        // receives a null user.
        SessionManager.getInstance().logout();
    }

    // Shows the channel when the id is tapped twice within 800 ms.
    public void showChannelOnDoubleTap() {
        // Example: a tap at 10000 ms records the time. A tap at 10500 ms is 500 ms later, under
        // 800, so the channel is shown. Because a successful check does not update lastClickTime,
        // a tap at 10700 ms shows it again. A tap at 10900 ms is 900 ms after the record, so it
        // only records a new time.
        if (System.currentTimeMillis() - lastClickTime < 800) {
            showToastMessage(UmengUtil.getChannel());
        } else {
            lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume lets balance or profile changes made on other screens appear
        // on return.
        refreshUser();
        // Paired with the removal in onPause, so websocket messages are handled only between
        // resume and pause.
        WSManager.getInstance().addCallback(this);
    }

    @Override
    protected void onPause() {
        WSManager.getInstance().removeCallback(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        SessionManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onUserInfoChanged(UserInfo info) {
        if (info != null) {
            // A non-null user means the session is still valid, so only the displayed fields
            // change.
            refreshUser();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // The application context is used because the activity has just been finished.
            Toast.makeText(getApplicationContext(), R.string.logout_success, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onData(int type, String message) {
        DebugLog.logInfo(TAG, "type:" + type + "data:" + message);
        switch (type) {
            case WSManager.CODE_FAILURE:
                DebugLog.logInfo(TAG, "WebSocket exception");
                break;
            case WSManager.CODE_SUCCESS:
                // Only the "action" field is read from the raw JSON. Actions other than "userWait"
                // fall through and are ignored.
                JsonObject info = new JsonParser().parse(message).getAsJsonObject();
                String action = info.get("action").getAsString();
                switch (action) {
                    case "userWait":
                        // The whole message is parsed a second time, into the typed queue object.
                        QueueOkInfo okInfo = new Gson().fromJson(message, QueueOkInfo.class);
                        showQueueDialog(okInfo);
                        break;
                }
                break;
        }
    }

    private void showQueueDialog(QueueOkInfo okInfo) {
        QueueDialogFragment dialogFragment = QueueDialogFragment.newInstance(okInfo);
        // A theme of 0 keeps the default dialog theme and only removes the title.
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // A dialog already showing under the tag "queue" is kept; a later "userWait" adds none.
        if (getSupportFragmentManager().findFragmentByTag("queue") == null) {
            // commitAllowingStateLoss lets the add proceed even if the activity's state has
            // already been saved, at the cost of the dialog not being restored.
            getSupportFragmentManager().beginTransaction().add(dialogFragment, "queue").commitAllowingStateLoss();
        }
    }
}
