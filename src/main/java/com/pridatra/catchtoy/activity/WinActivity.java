/*
 * Shows a grid of prizes, spins a highlight over them until it lands on the prize the server
 * picked, and lets the user share an image to the WeChat timeline. Prize data comes from
 * ServerApi.getLotteryInfo, and the Go button is wired only after that data arrives, so a spin
 * always has data. Go runs a 5 s CountDownTimer whose ticks step the adapter's highlight until it
 * rests on the winner. The result is then reported, and a win dialog finishes the activity on
 * confirm. While the screen is resumed, WebSocket messages are handled, and a userWait action
 * opens a queue dialog.
 */
package com.pridatra.catchtoy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.LotteryInfo;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.fragment.WinDialogFragment;
import com.pridatra.catchtoy.helper.WxApiHelper;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.util.ArrayList;
import java.util.List;

public class WinActivity extends BaseActivity implements View.OnClickListener, WSManager.DataCallback {

    private static final String TAG = WinActivity.class.getSimpleName();
    /**
     * Extra key written by start() and read in initViews(). Both must use this same string.
     */
    private static final String SHARE_IMG_URL_KEY = "share_img_url";

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.grid_win)
    GridView mWinGrid;
    @Bind(R.id.go)
    ImageView mGo;
    @Bind(R.id.share_layout)
    RelativeLayout mShareLayout;
    @Bind(R.id.share_to_circle_in_win)
    RelativeLayout mShareButton;

    LotteryAdapter adapter;
    /**
     * Set by the lottery response. onFinish reads the item at winIndex from it for the win dialog.
     */
    private LotteryInfo lotteryInfo;
    /**
     * Position of the item the server flagged as won. It stays 0 if no item carries the flag.
     */
    private int winIndex;
    /**
     * Non-null only while a share result is awaited. The receiver clears it once it handles a
     * result.
     */
    private ShareReceiver shareReceiver;
    private String shareImgUrl;

    /**
     * Starts this screen with the image to share. If imgUrl is null or empty, the share button
     * does nothing.
     */
    public static void start(BaseActivity activity, String imgUrl) {
        Intent intent = new Intent(activity, WinActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(SHARE_IMG_URL_KEY, imgUrl);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_win);
        ButterKnife.bind(this);
        initViews();
        slidrConfig.lock();
    }

    private void registerWsListener() {
        WSManager.getInstance().addCallback(this);
    }

    private void initViews() {
        mToolbar.setTitle(getTitle());
        mToolbar.setNavigationOnClickListener(this);
        // The extras may be missing when the activity is started without start(), so shareImgUrl
        // can stay null.
        if (getIntent().getExtras() != null) {
            shareImgUrl = getIntent().getExtras().getString(SHARE_IMG_URL_KEY);
            // Preloading warms Glide's cache, so the later share click can usually load the image
            // from it.
            if (!TextUtils.isEmpty(shareImgUrl)) {
                Glide.with(getApplicationContext())
                        .load(shareImgUrl)
                        .preload();
            }
        }
        adapter = new LotteryAdapter();
        mWinGrid.setAdapter(adapter);
        loadLotteryData();
        mShareButton.setOnClickListener(this);
    }

    private void loadLotteryData() {
        ServerApi.getLotteryInfo(new ResponseCallback() {
            @Override
            public void onSuccess(int errcode, String errmsg, String data) {
                // Callbacks can arrive after the user has left. The whole response is skipped once
                // the activity is finishing or destroyed.
                if (isDestroyed() || (!isDestroyed() && isFinishing())) {
                    return;
                }
                // Gson returns null for empty data. In that case the grid stays empty and Go never
                // gets a listener.
                lotteryInfo = new Gson().fromJson(data, LotteryInfo.class);
                // Winning index.
                if (lotteryInfo != null) {
                    // For example, with flags [0, 0, 1, 0, ...], winIndex becomes 2 and that flag
                    // is reset to 0. The grid then starts with nothing lit, and only the spin
                    // marks items.
                    for (int i = 0; i < lotteryInfo.getData().size(); i++) {
                        if (lotteryInfo.getData().get(i).getSelected() == 1) {
                            winIndex = i;
                            lotteryInfo.getData().get(winIndex).setSelected(0);
                            DebugLog.logError(TAG, "Win position " + i);
                            break;
                        }
                    }
                    adapter.setData(lotteryInfo.getData(), winIndex);
                    // Go is wired only here, so a spin cannot start before lotteryInfo and
                    // winIndex exist.
                    mGo.setOnClickListener(WinActivity.this);
                }
            }

            @Override
            public void onFailure(int errcode, String errmsg) {
                // The toast uses the application context, so it shows even if the activity is
                // gone. The screen then closes, since it cannot work without prize data.
                Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
                if (isDestroyed() || (!isDestroyed() && isFinishing())) {
                    return;
                }
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is added on resume and removed in onPause, so WebSocket data reaches this
        // screen only while it is in the foreground.
        registerWsListener();
        refreshView();
    }

    private void refreshView() {

    }

    @Override
    protected void onPause() {
        WSManager.getInstance().removeCallback(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (shareReceiver != null) {
            // Drops a receiver still waiting for a share result, so the broadcast manager no
            // longer holds it after this activity is gone.
            LocalBroadcastManager.getInstance(AppContext.getInstance()).unregisterReceiver(shareReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onData(int type, String data) {
        DebugLog.logInfo(TAG, "type:" + type + "data:" + data);
        switch (type) {
            case WSManager.CODE_FAILURE:
                DebugLog.logInfo(TAG, "WebSocket exception");
                break;
            case WSManager.CODE_SUCCESS:
                // The message is parsed twice: once generically to read its action, then into
                // QueueOkInfo for userWait. Other actions are ignored.
                String action = new JsonParser().parse(data).getAsJsonObject().get("action").getAsString();
                switch (action) {
                    case "userWait":
                        showQueueDialog(new Gson().fromJson(data, QueueOkInfo.class));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void showQueueDialog(QueueOkInfo info) {
        QueueDialogFragment fragment = QueueDialogFragment.newInstance(info);
        fragment.setStyle(QueueDialogFragment.STYLE_NO_TITLE, 0);
        // The "queue" tag check keeps a second userWait from stacking another dialog.
        // commitAllowingStateLoss lets the add go through even if state was already saved.
        if (getSupportFragmentManager().findFragmentByTag("queue") == null) {
            getSupportFragmentManager().beginTransaction().add(fragment, "queue").commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go:
                startCountdown();
                // Setting this to null can prevent multiple clicks.
                mGo.setOnClickListener(null);
                // Go is never re-enabled, so each visit to this screen allows one spin.
                mGo.setEnabled(false);
                break;
            case R.id.share_to_circle_in_win:
                shareToWeChat();
                break;
            // The toolbar navigation icon reaches this branch, because its listener is this
            // activity, and it goes back.
            default:
                onBackPressed();
                break;
        }
    }

    private void startCountdown() {
        // Ticks every 100 ms for 5 s, about 50 steps. If the highlight never rests on winIndex,
        // the timer's own onFinish still runs when the time is up and shows the result.
        new CountDownTimer(5000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The highlight has stopped on the winning item.
                if (!adapter.advanceHighlight(millisUntilFinished)) {
                    if (!isDestroyed() && !isFinishing()) {
                        // cancel() stops further ticks and also suppresses the timer's own
                        // onFinish, so onFinish is called directly here to report and show the
                        // result once.
                        cancel();
                        onFinish();
                    }
                }
            }

            @Override
            public void onFinish() {
                if (WinActivity.this == null || isDestroyed() || isFinishing()) {
                    return;
                }
                // The report only produces a toast with the server's message. The dialog below is
                // shown without waiting for it.
                ServerApi.reportLottery(new ResponseCallback() {
                    @Override
                    public void onSuccess(int errcode, String errmsg, String data) {
                        Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int errcode, String errmsg) {
                        Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
                    }
                });
                // The dialog shows the item at winIndex, the server's pick, whichever cell the
                // highlight last lit.
                WinDialogFragment fragment = WinDialogFragment.newInstance(lotteryInfo.getData().get(winIndex));
                fragment.setStyle(WinDialogFragment.STYLE_NO_TITLE, 0);
                // Confirming the dialog closes the screen.
                fragment.setListener(new WinDialogFragment.OnWinConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (WinActivity.this == null || isDestroyed()) {
                            return;
                        }
                        finish();
                    }
                });
                if (!fragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().add(fragment, "win").commitAllowingStateLoss();
                }
            }
        }.start();
    }

    void registerShareReceiver() {
        // This is called only after a share request is sent. The receiver then waits for a single
        // result broadcast and removes itself; one left by an earlier share goes first.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getInstance());
        if (shareReceiver != null) {
            localBroadcastManager.unregisterReceiver(shareReceiver);
        }
        shareReceiver = new ShareReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This action must match the one ShareReceiver checks and the action of the result
        // broadcast.
        intentFilter.addAction("com.pridatra.catchtoy.wechatshare.win");
        localBroadcastManager.registerReceiver(shareReceiver, intentFilter);
    }

    private void shareToWeChat() {
        // With no image URL, the share click does nothing.
        if (!TextUtils.isEmpty(shareImgUrl)) {
            Glide.with(this).load(shareImgUrl)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(
                                Drawable resource,
                                Transition<? super Drawable> glideAnimation) {
                            // The loaded drawable is cast to BitmapDrawable to get the bitmap that
                            // WXImageObject wraps.
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            WXImageObject imgObj = new WXImageObject(bitmap);

                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imgObj;

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.message = msg;
                            // WXSceneTimeline targets the user's timeline rather than a chat, and
                            // transaction tags the request.
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            req.transaction = "catch_result";

                            WxApiHelper.getWxApi(WinActivity.this).sendReq(req);
                            // Each send replaces the receiver of an earlier one.
                            registerShareReceiver();
                        }
                    });
        }
    }

    public class ShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pridatra.catchtoy.wechatshare.win")) {
                // status defaults to -1 when the extra is absent, which falls into the failure
                // branch below.
                int status = intent.getIntExtra("status", -1);
                if (isDestroyed()) {
                    return;
                }
                switch (status) {
                    case WXEntryActivity.STATUS_SUCCESS://分享成功
                        Toast.makeText(AppContext.getInstance(), getResources().getString(R.string.share_success), Toast
                                .LENGTH_SHORT).show();
                        // After a successful share, the share prompt is hidden.
                        mShareLayout.setVisibility(View.GONE);
                        break;
                    default:
                        Toast.makeText(AppContext.getInstance(), getResources().getString(R.string.share_failed), Toast
                                .LENGTH_SHORT).show();
                        break;
                }
                // Unregistering and clearing the field make the receiver one-shot. This also keeps
                // onDestroy from unregistering it a second time.
                if (shareReceiver != null) {
                    LocalBroadcastManager.getInstance(AppContext.getInstance()).unregisterReceiver(shareReceiver);
                    shareReceiver = null;
                }
            }
        }
    }

    /**
     * Holds the prize items together with their selected flags. The flag of each item picks the
     * mask background in getView, which is how the moving highlight is drawn.
     */
    class LotteryAdapter extends BaseAdapter {
        /**
         * Runs from -1 to 8, where -1 means no item is lit.
         */
        private int highlightIndex = -1;
        /**
         * Copy of the activity's winIndex, passed in through setData and used for the stop check.
         */
        private int winIndex;
        private List<LotteryInfo.DataBean> items = new ArrayList<>();

        public LotteryAdapter() {

        }

        // Moves the highlight one step; returns false once it rests on the winning item in the last second.
        public boolean advanceHighlight(long millisLeft) {
            boolean changed = false;

            // A stop is allowed only when under 1000 ms remain, so the spin always lasts at least
            // about 4 s. For example, at millisLeft = 900 with highlightIndex == winIndex == 4, the
            // highlight stays on item 4.
            if (millisLeft < 1000 && highlightIndex == winIndex) {
                return false;
            }

            // After item 8 the index goes to -1, so for one tick no item is lit, and then the
            // cycle restarts at 0. Positions above 8 are never lit, whatever the item count.
            if (highlightIndex == 8) {
                highlightIndex = -1;
            } else {
                highlightIndex++;
            }

            // After this loop, exactly one item has selected = 1, or none when the index is -1.
            for (int i = 0; i < items.size(); i++) {
                if (i == highlightIndex) {
                    items.get(i).setSelected(1);
                } else {
                    items.get(i).setSelected(0);
                }
            }

            changed = true;

            // Redraws the grid so each mask follows the new flags.
            notifyDataSetChanged();

            return changed;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setData(List<LotteryInfo.DataBean> list, int winIndex) {
            // Appends to the current items rather than replacing them. winIndex is stored for
            // advanceHighlight.
            items.addAll(list);
            this.winIndex = winIndex;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The icon is loaded on every call, so a recycled view shows its new position's image.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_win, parent, false);
                DebugLog.logError(TAG, "convertView null");
            }
            ImageView itemIcon = (ImageView) convertView.findViewById(R.id.icon_win);
            Glide.with(getApplicationContext())
                    .load(items.get(position).getImage())
                    .into(itemIcon);
            RelativeLayout mask = (RelativeLayout) convertView.findViewById(R.id.mask);
            // A flag of 1 marks the currently lit cell, which gets the selected background. Every
            // other cell is reset to the normal one, because recycled views keep their old
            // background.
            if (items.get(position).getSelected() == 1) {
                mask.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable
                        .status_win_selected_background_shape));
            } else {
                mask.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable
                        .status_win_normal_background_shape));
            }
            return convertView;
        }
    }
}
