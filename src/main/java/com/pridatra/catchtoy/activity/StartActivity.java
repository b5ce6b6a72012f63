/*
 * Runs the launch screen. It applies a saved theme or ad, then on each resume syncs images and the
 * host list before deciding where to go. After the host check, whether it succeeds or fails,
 * checkUpdateThenProceed needs storage and phone-state permission. Once it has that permission, a
 * forced update installs a package and closes; otherwise a countdown runs and jumpToMain then
 * opens the main or login screen. If permission has to be asked for, onRequestPermissionsResult
 * picks up the flow. pushData from the launch intent and themeInfo from preferences carry state
 * through to navigation and the ad click.
 */
package com.pridatra.catchtoy.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.bean.ActivityInfo;
import com.pridatra.catchtoy.bean.ThemeInfo;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.update.CheckNewVersionService;
import com.pridatra.catchtoy.update.UpdateHelper;
import com.pridatra.catchtoy.util.ActivityNavigator;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.ThemeUtil;

public class StartActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.start_bg)
    ImageView mStartBg;
    @Bind(R.id.start_bg_ad)
    ImageView mStartBgAd;
    @Bind(R.id.start_rl)
    RelativeLayout mLayout;
    @Bind(R.id.start_skip_count_down)
    TextView mCountDownTextView;
    @Bind(R.id.start_ad_layout)
    RelativeLayout adLayout;
    @Bind(R.id.start_bg2)
    ImageView mStartBg2;
    private CountDownTimer countDownTimer;
    private String pushData;
    private ThemeInfo themeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        ButterKnife.bind(this);
        applyTheme();
        WSManager.getInstance().connect();
        AppContext.getInstance().registerForegroundCallback();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pushData = bundle.getString("push_data");
        }
        slidrConfig.lock();
        mCountDownTextView.setOnClickListener(this);
        mStartBgAd.setOnClickListener(this);
    }

    private void applyTheme() {
        themeInfo = AppPrefs.getInstance().getAppTheme();
        if (themeInfo != null) {
            // Color.parseColor throws on a string it cannot read, so the saved start color must be
            // valid. With an ad, both plain backgrounds hide and the ad image fills the ad layout;
            // without one, the second background shows the theme's start image. With no saved
            // theme, the layout keeps its XML look.
            mLayout.setBackgroundColor(Color.parseColor(themeInfo.getColor_list().getStart()));
            if (themeInfo.getA_ad() != null) {
                mStartBg2.setVisibility(View.GONE);
                mStartBg.setVisibility(View.GONE);
                adLayout.setVisibility(View.VISIBLE);
                ThemeUtil.loadImage(this,themeInfo.getA_ad().getImage(),mStartBgAd);
            } else {
                mStartBg2.setVisibility(View.VISIBLE);
                mStartBg.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
                ThemeUtil.loadImage(this,themeInfo.getImg_list().getStart(),mStartBg2);
            }
        }
    }

    private void startCountDown() {
        themeInfo = AppPrefs.getInstance().getAppTheme();
        // Without an ad the countdown lasts 3000 ms. With one it is the ad's seconds plus one: 5
        // seconds gives 6000 ms. It ticks every 1000 ms, so the label shows the remaining whole
        // seconds.
        int time = 3000;
        if (themeInfo != null && themeInfo.getA_ad() != null) {
            time = (themeInfo.getA_ad().getSeconds() + 1) * 1000;
        }
        // A countdown from an earlier resume stops; onDestroy cancels only the latest.
        if (countDownTimer != null)
            countDownTimer.cancel();
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCountDownTextView.setVisibility(View.VISIBLE);
                mCountDownTextView.setText(String.format(getString(R.string.start_time), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mCountDownTextView.setText(String.format(getString(R.string.start_time), 0));
            }
        };
        countDownTimer.start();
        // The jump is posted one second before the timer ends, e.g. 2000 ms by default or 5000 ms
        // for a 5-second ad. The check keeps it from launching again once a skip or ad click has
        // already finished the activity.
        mStartBg.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!StartActivity.this.isDestroyed() && !StartActivity.this.isFinishing()) {
                    jumpToMain();
                    finish();
                }
            }
        }, time - 1000);
    }

    private void jumpToMain() {
        // Logged-in users go to MainActivity2, carrying pushData under the same push_data key when
        // it is non-empty. Others go to the login screen. Callers finish this activity themselves.
        if (SessionManager.getInstance().isLoggedIn()) {
            Intent i = new Intent(StartActivity.this, MainActivity2.class);
            if (!TextUtils.isEmpty(pushData)) {
                DebugLog.logError("Push data", pushData);
                Bundle bundle = new Bundle();
                bundle.putString("push_data", pushData);
                i.putExtras(bundle);
                startActivity(i);
            } else {
                startActivity(i);
            }
        } else {
            startActivity(new Intent(StartActivity.this, LoginActivity.class));
        }
    }

    private boolean requestStoragePermissions() {
        // Returns true and starts the version check service when running below Android M or when
        // both permissions are already held. Otherwise it asks for both under request code 120 and
        // returns false, leaving the flow to onRequestPermissionsResult.
        boolean status = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int phoneStatePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_PHONE_STATE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED || phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(StartActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE}, 120);
                status = false;
            } else {
                startService(new Intent(this, CheckNewVersionService.class));
            }
        } else {
            startService(new Intent(this, CheckNewVersionService.class));
        }
        return status;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 120:
                // Counts grants until the first denial. Only when every entry is granted does it
                // start the version check and the countdown; otherwise it toasts and closes. An
                // empty result array counts as all granted.
                int count = 0;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED)
                        count++;
                    else break;
                }
                if (count == grantResults.length) {
                    startService(new Intent(this, CheckNewVersionService.class));
                    startCountDown();
                } else {
                    Toast.makeText(getApplicationContext(), "请授予权限", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, not only the first, and neither waits for the other.
        syncConfig();
        fetchHostList();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks from touching views after destruction; the posted jump is held back by
        // its own isDestroyed check instead.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    private void syncConfig() {
        ServerApi.getSourceImage(new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String message, String data) {
                // Only a success reloads the header images; a failure leaves the current ones.
                ThemeUtil.loadHeaderImages();
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
    }

    private void fetchHostList() {
        ServerApi.checkHostDomain(new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String message, String data) {
                DebugLog.logError("ApiVisitor", "getAllHostonComplete");
                // Failure takes the same path as success, so a failed host check never holds up
                // start-up.
                checkUpdateThenProceed();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                DebugLog.logError("ApiVisitor", "getAllHostonError");
                checkUpdateThenProceed();
            }
        });
    }

    private void checkUpdateThenProceed() {
        if (requestStoragePermissions()) {
            // A forced update waits one second, starts the package install, tells the user and
            // closes without a countdown. Otherwise user data is refreshed and the countdown
            // starts. While permissions are still being requested, nothing happens here.
            if (UpdateHelper.checkMustUpdate()) {
                mStartBg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UpdateHelper.installApk(StartActivity.this);
                        Toast.makeText(getApplicationContext(), "需安装新版应用", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, 1000);
            } else {
                SessionManager.getInstance().refreshUserData();
                startCountDown();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_bg_ad:
                // An ad click needs a themed ad. It opens the main or login screen first, then
                // hands the ad to ActivityNavigator before closing. A skip only opens the main or
                // login screen. Either finish makes the pending delayed jump do nothing.
                if (themeInfo != null && themeInfo.getA_ad() != null) {
                    jumpToMain();
                    ActivityNavigator.navigate(this, new ActivityInfo(themeInfo.getA_ad()));
                    finish();
                }
                break;
            case R.id.start_skip_count_down:
                jumpToMain();
                finish();
                break;
        }
    }
}
