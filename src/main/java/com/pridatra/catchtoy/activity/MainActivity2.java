/*
 * Builds the home screen and starts four independent loads: categories on a background thread,
 * then banners, the task popup and the pay presets through asynchronous callbacks. None of the
 * loads depends on another, and each fills only its own part of the screen or AppPrefs. Push data
 * arriving in the launch intent or a later intent is parsed and handed to ActivityNavigator. The
 * session listener lives from onCreate to onDestroy and finishes the screen on logout. The
 * WebSocket callback is registered only between onResume and onPause, where a "userWait" message
 * shows the queue dialog.
 */
package com.pridatra.catchtoy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.ActivityInfo;
import com.pridatra.catchtoy.bean.BannerItem;
import com.pridatra.catchtoy.bean.HomeRoomCategoryEntity;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.bean.UserInfo;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.activity.contest.MatchesActivity;
import com.pridatra.catchtoy.fragment.ActivityDialogFragment;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.util.ActivityNavigator;
import com.pridatra.catchtoy.util.CommonUtil;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.widget.RoomCategoryPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: the toy categories as tabs, the banners above them, the task popup, and the ways
 * out to the other screens. A push ("push_data", an ActivityInfo as JSON) opens its target.
 */
public class MainActivity2 extends BaseActivity implements View.OnClickListener,
        WSManager.DataCallback, SessionManager.SessionListener {
    private static final String TAG = MainActivity2.class.getSimpleName();

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private LinearLayout mBanners;
    /**
     * Failure message of the category request, written by its callback inside doInBackground and
     * read in onPostExecute to show a toast.
     */
    private String categoryError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // The home screen is the root of the task, so swiping must not close it.
        slidrConfig.lock();
        mViewPager = (ViewPager) findViewById(R.id.main_pager);
        mTabLayout = (TabLayout) findViewById(R.id.main_tabs);
        mBanners = (LinearLayout) findViewById(R.id.main_banners);
        findViewById(R.id.main_profile).setOnClickListener(this);
        findViewById(R.id.main_matches).setOnClickListener(this);
        findViewById(R.id.main_player_show).setOnClickListener(this);
        findViewById(R.id.main_game_history).setOnClickListener(this);
        findViewById(R.id.main_recharge).setOnClickListener(this);
        // Removed again in onDestroy, so the session singleton does not keep a reference to a
        // destroyed screen.
        SessionManager.getInstance().addListener(this);

        loadCategories();
        loadBanners();
        loadTaskPopup();
        loadPayOptions();
        // Handles a push that launched the activity; pushes that arrive while it exists come
        // through onNewIntent.
        openPush(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls see this push and not the
        // original launch intent.
        setIntent(intent);
        openPush(intent);
    }

    private void openPush(Intent intent) {
        // A missing extra gives null. TextUtils.isEmpty treats null and "" the same, so both mean
        // no push.
        String pushData = intent.getStringExtra("push_data");
        if (!TextUtils.isEmpty(pushData)) {
            DebugLog.logError("Push data", pushData);
            ActivityNavigator.navigate(this, new Gson().fromJson(pushData, ActivityInfo.class));
        }
    }

    /**
     * getCategoryIndex blocks, so it runs in the background; the pages are built on the main
     * thread afterwards.
     */
    private void loadCategories() {
        new AsyncTask<Void, Void, List<HomeRoomCategoryEntity>>() {
            @Override
            protected List<HomeRoomCategoryEntity> doInBackground(Void... params) {
                final List<HomeRoomCategoryEntity> categories = new ArrayList<>();
                // Because getCategoryIndex blocks, its callback has already run when the return
                // below executes. By then the list has been filled or categoryError has been set.
                ServerApi.getCategoryIndex(new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String info, String data) {
                        // The TypeToken keeps the generic element type, so Gson builds
                        // HomeRoomCategoryEntity objects instead of maps.
                        List<HomeRoomCategoryEntity> list = new Gson().fromJson(data,
                                new TypeToken<List<HomeRoomCategoryEntity>>() {
                                }.getType());
                        // Data that parses to null, such as the JSON literal null, leaves the list
                        // empty instead of failing at addAll.
                        if (list != null) {
                            categories.addAll(list);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        categoryError = msg;
                    }
                });
                // After a failure this is the empty list, so onPostExecute still installs an
                // adapter, just with no pages.
                return categories;
            }

            @Override
            protected void onPostExecute(List<HomeRoomCategoryEntity> categories) {
                // The background work can finish after the user has left. The views and the
                // fragment manager are then left untouched.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                // The error toast does not stop the adapter setup below. A failed load shows the
                // message over an empty pager.
                if (categoryError != null) {
                    showToastMessage(categoryError);
                }
                mViewPager.setAdapter(new RoomCategoryPagerAdapter(MainActivity2.this,
                        getSupportFragmentManager(), categories));
                // Builds one tab for each page of the adapter just set, so it must follow
                // setAdapter.
                mTabLayout.setupWithViewPager(mViewPager);
            }
        }.execute();
    }

    private void loadBanners() {
        ServerApi.getTaskBanner(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String info, String data) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                // The strip is cleared before the null check, so a null result leaves it empty and
                // does not keep earlier banners.
                List<BannerItem> banners = BannerItem.arrayBannerItemFromData(data);
                mBanners.removeAllViews();
                if (banners == null) {
                    return;
                }
                // Each banner is as wide as the display in pixels and 120 dp high after
                // conversion. The banners stack vertically in mBanners.
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = CommonUtil.dp2px(getApplicationContext(), 120);
                // The loop variable is final so that each click listener captures its own banner.
                for (final BannerItem banner : banners) {
                    ImageView image = new ImageView(MainActivity2.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the banner's page with its name as the title; the 0 is passed
                            // on to WebActivity.start unchanged.
                            WebActivity.start(MainActivity2.this, 0, banner.banner_name, banner.banner_url);
                        }
                    });
                    mBanners.addView(image, new LinearLayout.LayoutParams(width, height));
                    // Glide fills the image asynchronously after the view is already in the
                    // layout.
                    Glide.with(MainActivity2.this).load(banner.banner_img).into(image);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private void loadTaskPopup() {
        ServerApi.getChargeOrder(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String info, String data) {
                // Gson returns null for empty or null data, which is the "no popup" case checked
                // below.
                ActivityInfo activityInfo = new Gson().fromJson(data, ActivityInfo.class);
                // "" or null data means there is no popup to show.
                if (activityInfo == null || isDestroyed() || isFinishing()) {
                    return;
                }
                ActivityDialogFragment dialog = ActivityDialogFragment.newInstance(activityInfo);
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                // commitAllowingStateLoss keeps the commit from throwing if the reply arrives
                // after the activity has saved its state.
                getSupportFragmentManager().beginTransaction().add(dialog, "activity").commitAllowingStateLoss();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * The presets are kept for the recharge screen, which reads them when it opens.
     */
    private void loadPayOptions() {
        ServerApi.getPayOptions(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String info, String data) {
                // The raw data string is stored unparsed. A failure leaves whatever value AppPrefs
                // already held.
                AppPrefs.getInstance().setChargeInfo(data);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each button opens its own screen. Matches opens with TO_DEFAULT and no extra, and
        // recharge opens with 0.
        switch (v.getId()) {
            case R.id.main_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.main_matches:
                MatchesActivity.start(this, MatchesActivity.TO_DEFAULT, null);
                break;
            case R.id.main_player_show:
                startActivity(new Intent(this, PlayerShowActivity.class));
                break;
            case R.id.main_game_history:
                startActivity(new Intent(this, GameHistoryActivity.class));
                break;
            case R.id.main_recharge:
                RechargeActivity.start(this, 0);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with removeCallback in onPause, so socket messages are handled here only while
        // this screen is in front.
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

    /**
     * A null user means logged out; the screen that logged out opens the login screen.
     */
    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        // Only a null user finishes the screen. A changed non-null user is ignored.
        if (userInfo == null) {
            finish();
        }
    }

    @Override
    public void onData(int code, String message) {
        // Every socket message is logged, whatever its code.
        DebugLog.logInfo(TAG, "type:" + code + "data:" + message);
        switch (code) {
            case WSManager.CODE_FAILURE:
                DebugLog.logInfo(TAG, "WebSocket exception");
                break;
            case WSManager.CODE_SUCCESS:
                // Expects a JSON object with a string "action". Any action other than userWait
                // falls through the inner switch and does nothing.
                String action = new JsonParser().parse(message).getAsJsonObject().get("action").getAsString();
                switch (action) {
                    case "userWait":
                        // The whole message is parsed as QueueOkInfo and handed to the dialog.
                        showQueueDialog(new Gson().fromJson(message, QueueOkInfo.class));
                        break;
                }
                break;
        }
    }

    private void showQueueDialog(QueueOkInfo data) {
        QueueDialogFragment dialogFragment = QueueDialogFragment.newInstance(data);
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // If a "queue" dialog is already added, the new one is dropped, so repeated userWait
        // messages show only one dialog.
        if (getSupportFragmentManager().findFragmentByTag("queue") == null)
            getSupportFragmentManager().beginTransaction().add(dialogFragment, "queue").commitAllowingStateLoss();
    }
}
