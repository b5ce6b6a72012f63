/*
 * Shows an invite poster fetched from the server and lets the user share it to four targets, while
 * listening on the shared WebSocket for a queue notice. onCreate binds views, wires the listeners
 * and starts loadPoster. Pull-to-refresh and a tap on the error layout run loadPoster again, which
 * hides the share buttons until the image is ready. posterUrl is the state shared between the
 * loader and the share clicks. The WebSocket callback is added in onResume and removed in onPause,
 * so queue dialogs appear only while the screen is in the foreground.
 */
package com.pridatra.catchtoy.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.bean.ShareInfo;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.helper.TencentHelper;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.util.ShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMShareAPI;

/**
 * 分享
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, WSManager.DataCallback {
    private static final String TAG = ShareActivity.class.getSimpleName();
    @Bind(R.id.share_img)
    ImageView mShare;
    @Bind(R.id.network_exception_layout)
    RelativeLayout mNetworkException;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.share_layout)
    LinearLayout mShareLayout;
    @Bind(R.id.share_to_circle)
    LinearLayout mShareToCircle;
    @Bind(R.id.share_to_friend)
    LinearLayout mShareToFriend;
    @Bind(R.id.share_to_qq)
    LinearLayout mShareToQQ;
    @Bind(R.id.share_to_q_zone)
    LinearLayout mShareToQZone;
    /**
     * Poster link, written by the server callback and read by onPostExecute and by every share
     * click. Null or empty means no poster is loaded, and a failed request resets it to null.
     */
    private String posterUrl;
    private Tencent tencent;
    private IUiListener uiListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);
        initViews();
        loadPoster();
    }


    private void registerWebSocketListener() {
        WSManager.getInstance().addCallback(this);
    }

    private void initViews() {
        // The toolbar's navigation click goes to the same onClick as the buttons and ends up in
        // its default branch.
        mToolbar.setTitle(getTitle());
        mToolbar.setNavigationOnClickListener(this);
        mNetworkException.setOnClickListener(this);
        mShareToCircle.setOnClickListener(this);
        mShareToFriend.setOnClickListener(this);
        mShareToQQ.setOnClickListener(this);
        mShareToQZone.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPoster();
            }
        });
        tencent = TencentHelper.createTencent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerWebSocketListener();
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause so no WebSocket message reaches this activity once it
        // leaves the foreground; onResume adds it back.
        WSManager.getInstance().removeCallback(this);
        super.onPause();
    }

    private void loadPoster() {
        // onPreExecute hides the share buttons and starts the spinner on the main thread. The
        // request runs in doInBackground, and onPostExecute chooses between the error layout and
        // the poster.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ServerApi.getInvitePoster(new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String message, String data) {
                        posterUrl = data;
                        DebugLog.logError(TAG, "getPoster--->" + posterUrl);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        posterUrl = null;
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Skips all view work when the activity is finishing or destroyed, since the task
                // can outlive it.
                if (!ShareActivity.this.isDestroyed() && !ShareActivity.this.isFinishing()) {
                    if (TextUtils.isEmpty(posterUrl)) {
                        // With no link the spinner stops and the error layout offers a retry; with
                        // no network a toast also says so.
                        NetworkUtil.checkNetworkOrToast();
                        mRefreshLayout.setRefreshing(false);
                        mNetworkException.setVisibility(View.VISIBLE);
                    } else {
                        // The poster is loaded twice: once straight into the ImageView, and once
                        // into a bare target that only reports when the image is ready. That way
                        // the spinner stops and the share buttons appear only after a successful
                        // load.
                        Glide.with(getApplicationContext()).load(posterUrl).into(mShare);
                        Glide.with(getApplicationContext()).load(posterUrl).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                                mRefreshLayout.setRefreshing(false);
                                mShareLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                mShareLayout.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(true);
            }
        }.execute();
    }

    @Override
    public void onData(int type, String message) {
        DebugLog.logInfo(TAG, "type:" + type + "data:" + message);
        // Only CODE_SUCCESS messages are parsed. The JSON's action field picks the handling, and
        // only userWait, read in full as a QueueOkInfo, leads to the queue dialog. Other actions
        // and other types are logged or ignored.
        switch (type) {
            case WSManager.CODE_SUCCESS:
                JsonObject item = new JsonParser().parse(message).getAsJsonObject();
                String action = item.get("action").getAsString();
                switch (action) {
                    case "userWait":
                        QueueOkInfo queueOkInfo = new Gson().fromJson(message, QueueOkInfo.class);
                        showQueueDialog(queueOkInfo);
                        break;
                }
                break;
            case WSManager.CODE_FAILURE:
                DebugLog.logInfo(TAG, "WebSocket exception");
                break;
        }
    }

    /**
     * Adds a new fragment under the tag "queue" unless one is there; commitAllowingStateLoss lets the add
     * go through even after state has been saved.
     */
    private void showQueueDialog(QueueOkInfo queueOkInfo) {
        // The fragment is built before the tag check, so a second userWait while a dialog is
        // showing builds a fragment that is then dropped.
        QueueDialogFragment dialogFragment = QueueDialogFragment.newInstance(queueOkInfo);
        dialogFragment.setStyle(QueueDialogFragment.STYLE_NO_TITLE, 0);
        if (getSupportFragmentManager().findFragmentByTag("queue") == null)
            getSupportFragmentManager().beginTransaction().add(dialogFragment, "queue").commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_to_friend:
                DebugLog.logError(TAG, "to Friend");
                // Each share target sends the current posterUrl with its own fixed pair of numbers
                // in ShareInfo, and the activity is passed along as the host.
                ShareUtil.share(new ShareInfo(posterUrl, 103, 2), this);
                break;
            case R.id.share_to_circle:
                DebugLog.logError(TAG, "to Circle");
                ShareUtil.share(new ShareInfo(posterUrl, 104, 2), this);
                break;
            case R.id.share_to_qq:
                DebugLog.logError(TAG, "to QQ");
                ShareUtil.share(new ShareInfo(posterUrl, 107, 2), this);
                break;
            case R.id.share_to_q_zone:
                DebugLog.logError(TAG, "to QZone");
                ShareUtil.share(new ShareInfo(posterUrl, 102, 2), this);
                break;
            // A tap on the error layout hides it and retries; loadPoster starts the spinner again.
            case R.id.network_exception_layout:
                mNetworkException.setVisibility(View.GONE);
                loadPoster();
                break;
            // Of the registered listeners, only the toolbar navigation reaches this branch, so it
            // acts as back.
            default:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the Umeng share SDK as well, so it can handle results of
        // screens it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
