/*
 * Lists the game rooms for one toy in a two-column grid under a collapsing header, and listens on
 * the shared WebSocket for queue and broadcast messages. The toy comes from the launching intent,
 * or from preferences after recreation, and must be set before the header, adapter and room code
 * are built. Each resume reloads the list and registers this activity as a socket callback; each
 * pause saves the grid's scroll position and unregisters, and the next load that returns rooms
 * scrolls back. Socket messages are dispatched by action to a queue dialog or to notification
 * bubbles.
 */
package com.pridatra.catchtoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.NotificationData;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.bean.RoomListInfo;
import com.pridatra.catchtoy.bean.ToyInfo;
import com.pridatra.catchtoy.bean.WsPack;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.helper.NotificationHelper;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.util.CommonUtil;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.widget.CircleImageView;
import com.pridatra.catchtoy.widget.RoomListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MachinesActivity extends BaseActivity implements View.OnClickListener, WSManager.DataCallback {

    private static final String TAG = MachinesActivity.class.getSimpleName();
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.collapse_toolbar)
    CollapsingToolbarLayout mCollapseToolbar;
    @Bind(R.id.toy_icon)
    CircleImageView mIcon;
    @Bind(R.id.toy_name)
    TextView mToyName;
    @Bind(R.id.machines_list)
    RecyclerView mMachinesRecyclerView;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.data_empty)
    RelativeLayout mDataEmptyLayout;
    @Bind(R.id.network_exception_layout)
    RelativeLayout mNetworkException;
    @Bind(R.id.machines_count)
    TextView mMachinesCount;
    @Bind(R.id.price)
    TextView mPrice;
    @Bind(android.R.id.content)
    FrameLayout mContent;

    /**
     * -1 in both means no saved position; saveScrollState fills them, restoreScrollState reads
     * them, and a pull-to-refresh resets them.
     */
    private int savedScrollPosition = -1;
    private int savedScrollOffset = -1;

    private ToyInfo toyInfo;
    /**
     * Rooms from the latest reply; replaced by an empty list at the start of each load.
     */
    private List<RoomListInfo.RoomListBean> roomList;
    private RoomListAdapter roomAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Bubble containers laid over the content frame and handed to NotificationHelper for broadcast
     * messages.
     */
    private LinearLayout rightNotificationView;
    private LinearLayout leftNotificationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machines);
        ButterKnife.bind(this);

        initToyInfo(savedInstanceState);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                @Override
                                                public void onRefresh() {
                                                    loadRoomList();
                                                    // Resetting after the load starts makes a
                                                    // pull-to-refresh reply land at the top instead of
                                                    // the position saved by the last pause, provided the
                                                    // reply arrives after these lines run.
                                                    savedScrollOffset = -1;
                                                    savedScrollPosition = -1;
                                                }
                                            }
        );
    }

    /**
     * 加入游戏房间WebSocket
     */
    private void joinRoomSocket() {
        // The callback is registered before the join message goes out, so a reply to it can reach
        // onData; onPause removes it.
        WSManager.getInstance().addCallback(this);
        WsPack wsPack = new WsPack();
        wsPack.setAction("appClientRoom");
        wsPack.setFrom("androidClient");
        wsPack.setTo("appServer");
        wsPack.setSendAt(System.currentTimeMillis());
        wsPack.setSignType("md5");
        wsPack.setSign("");
        WsPack.DataBean dataBean = new WsPack.DataBean();
        // getUserInfo is read three times and must return a user here, or this line throws.
        dataBean.setUserId(SessionManager.getInstance().getUserInfo().id);
        dataBean.setAvatar(SessionManager.getInstance().getUserInfo().avatar);
        // The room code ties this socket session to the toy; for example, toy id 12 gives
        // goods:12.
        dataBean.setRoomCode("goods:" + toyInfo.id);
        dataBean.setNickname(SessionManager.getInstance().getUserInfo().nickname);
        wsPack.setData(dataBean);
        wsPack.setCode(0);
        wsPack.setInfo("");
        WSManager.getInstance().send(new Gson().toJson(wsPack));
    }

    private void initToyInfo(Bundle savedInstanceState) {
        // After recreation the toy saved as JSON under toy_info is restored instead of reading the
        // intent, so both branches leave toyInfo set.
        if (savedInstanceState != null) {
            toyInfo = ToyInfo.fromJsonString(AppPrefs.getInstance().getString("toy_info"));
        } else {
            // The launching intent must carry a parcelable ToyInfo under "data"; its JSON copy is
            // committed so a recreated activity can rebuild it.
            toyInfo = getIntent().getExtras().getParcelable("data");
            AppPrefs.getInstance().commitString("toy_info", toyInfo.toJson());
        }

        mToolbar.setTitle(getTitle());
        mToolbar.setNavigationOnClickListener(this);
        mCollapseToolbar.setTitleEnabled(false);
        mNetworkException.setOnClickListener(this);

        // Two columns; the same manager is used later to save and restore the scroll position.
        gridLayoutManager = new GridLayoutManager(this, 2);
        mMachinesRecyclerView.setLayoutManager(gridLayoutManager);
        roomAdapter = new RoomListAdapter(toyInfo, this);
        mMachinesRecyclerView.setAdapter(roomAdapter);
        // A zero change duration makes updated cards redraw at once instead of cross-fading.
        mMachinesRecyclerView.getItemAnimator().setChangeDuration(0);

        Glide.with(this).load(toyInfo.image).into(mIcon);
        mToyName.setText(toyInfo.name);
        // The format strings take the machine count and the coin price as text.
        mMachinesCount.setText(String.format(getString(R.string.item_machine_count_content), String.valueOf(toyInfo.totalRoomNumber)));
        mPrice.setText(String.format(getString(R.string.item_price), String.valueOf(toyInfo.coin)));

        addNotificationViews();
    }

    /* 消息通知泡泡 */
    private void addNotificationViews() {
        // Inflated without a parent, so the layout params set below decide their size and
        // position.
        leftNotificationView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_notification_left_in_app, null);
        rightNotificationView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_notification_right_in_app, null);
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Both bubbles sit 117 dp below the top of the content frame, one on each side; dp2px
        // converts that to pixels for the screen density.
        leftParams.setMargins(0, CommonUtil.dp2px(getApplicationContext(), 117), 0, 0);
        rightParams.setMargins(0, CommonUtil.dp2px(getApplicationContext(), 117), 0, 0);
        leftParams.gravity = Gravity.LEFT;
        rightParams.gravity = Gravity.RIGHT;
        // Added to android.R.id.content, they draw above the activity's own layout.
        mContent.addView(leftNotificationView, leftParams);
        mContent.addView(rightNotificationView, rightParams);
    }

    /**
     * 载入娃娃机房间列表
     */
    private void loadRoomList() {
        // The list is emptied before the request, so while it is pending the grid shows no rooms
        // and the spinner runs.
        mRefreshLayout.setRefreshing(true);
        roomAdapter.clearRooms();
        roomList = new ArrayList<>();
        ServerApi.enterRoom(toyInfo.id, new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                // A reply arriving after the activity closes is dropped without touching the
                // views.
                if (!isDestroyed() && !isFinishing()) {
                    try {
                        RoomListInfo roomListInfo = new Gson().fromJson(data, RoomListInfo.class);
                        // A parse error is only logged; roomList stays empty and the empty view
                        // shows. The latest reply replaces the rooms, also of a load still under way.
                        roomAdapter.clearRooms();
                        roomList = new ArrayList<>(roomListInfo.getRoomList());
                    } catch (Exception e) {
                        DebugLog.logError(TAG, e.getMessage());
                    }
                    // An empty list, including one left by a parse error, shows the empty view;
                    // otherwise the rooms are added and the scroll position from the last pause is
                    // reapplied.
                    if (roomList == null || roomList.size() == 0) {
                        mDataEmptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        mDataEmptyLayout.setVisibility(View.GONE);
                        roomAdapter.addRooms(roomList);
                        restoreScrollState();
                    }
                    mRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // When NetworkUtil.checkNetworkOrToast returns false the network-error layout
                // appears, and tapping it retries through onClick; otherwise the server's message
                // is toasted.
                if (!NetworkUtil.checkNetworkOrToast()) {
                    mNetworkException.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the rooms each time the screen returns,
        // and the reply restores the scroll position saved in onPause.
        loadRoomList();
        joinRoomSocket();
    }

    @Override
    protected void onPause() {
        // The position is captured before leaving so the reload in onResume can scroll back to it.
        saveScrollState();
        WSManager.getInstance().removeCallback(this);
        super.onPause();
    }


    /* saveScrollState() & restoreScrollState()是对mMachinesRecyclerView间接实现的onSaveInstanceState() */
    private void saveScrollState() {
        // Child 0 is the first laid-out card; its top is negative when it is partly scrolled off,
        // and its adapter position is kept with it, for example position 6 at -40 px. Nothing is
        // saved when the grid has no children.
        View v = gridLayoutManager.getChildAt(0);
        if (v != null) {
            savedScrollOffset = v.getTop();
            savedScrollPosition = gridLayoutManager.getPosition(v);
        }
    }

    private void restoreScrollState() {
        if (savedScrollOffset != -1 && savedScrollPosition != -1) {
            // Continuing the example, the grid scrolls so that item 6 starts 40 px above the top.
            gridLayoutManager.scrollToPositionWithOffset(savedScrollPosition, savedScrollOffset);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_exception_layout:
                // The error layout is hidden before retrying; a failed retry shows it again.
                mNetworkException.setVisibility(View.GONE);
                loadRoomList();
                break;
            default: // Toolbar back
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 通知详情
     * 0-成功 -1错误
     */
    @Override
    public void onData(int code, String message) {
        DebugLog.logInfo(TAG, "type:" + code + "data:" + message);
        // Only CODE_SUCCESS messages are parsed; CODE_FAILURE is only logged.
        switch (code) {
            case WSManager.CODE_FAILURE:
                DebugLog.logInfo(TAG, "WebSocket exception");
                break;
            case WSManager.CODE_SUCCESS:
                // The message must be a JSON object with a string action; the whole message is
                // then parsed again into the bean that the action selects.
                JsonElement element = new JsonParser().parse(message);
                JsonObject object = element.getAsJsonObject();
                JsonElement action = object.get("action");
                String currentAction = action.getAsString();
                switch (currentAction) {
                    case "userWait":
                        QueueOkInfo queueOkInfo = new Gson().fromJson(message, QueueOkInfo.class);
                        showQueueDialog(queueOkInfo);
                        break;
                    case "broadcast":
                        NotificationData notificationData = new Gson().fromJson(message, NotificationData.class);
                        NotificationHelper.getInstance(this).showMessageBubbles(this, notificationData,leftNotificationView,rightNotificationView);
                        break;
                    case "goods":
                        // goods messages, and any action not listed, are ignored.
                        break;
                }
                break;
        }
    }

    private void showQueueDialog(QueueOkInfo data) {
        QueueDialogFragment dialogFragment = QueueDialogFragment.newInstance(data);
        // The no-title style leaves only the fragment's own layout in the dialog.
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // A dialog already showing under the tag "queue" is kept, so several "userWait" messages
        // stack no dialogs.
        if (getSupportFragmentManager().findFragmentByTag("queue") == null) {
            getSupportFragmentManager().beginTransaction().add(dialogFragment, "queue").commitAllowingStateLoss();
        }
    }

}
