/*
 * Shows the rooms of one contest in a two-column grid under a header with the contest name and
 * either its fee or a registered label. onResume reloads the rooms and joins the contest's socket
 * room. onPause saves the grid's scroll position and leaves the socket callback list. Each
 * successful load restores that saved position, while a swipe refresh discards it. Socket userWait
 * messages open a queue dialog.
 */
package com.pridatra.catchtoy.activity.contest;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.bean.RoomListInfo;
import com.pridatra.catchtoy.bean.WsPack;
import com.pridatra.catchtoy.bean.contest.MatchRoomListInfo;
import com.pridatra.catchtoy.bean.contest.MatchesData;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.widget.CircleImageView;
import com.pridatra.catchtoy.widget.contest.RoomListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MatchRoomsActivity extends BaseActivity implements View.OnClickListener, WSManager.DataCallback {

    private static final String TAG = MatchRoomsActivity.class.getSimpleName();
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

    /**
     * Reset to an empty list at the start of each load, so a reply that fails to parse leaves it
     * empty and the empty layout shows.
     */
    private List<RoomListInfo.RoomListBean> roomList;
    private RoomListAdapter adapter;
    private GridLayoutManager layoutManager;
    private MatchesData.ContestListBean contest;
    //save scroll position when onPause, restore when onResume
    private int savedOffset = -1, savedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machines);
        ButterKnife.bind(this);
        initViews(savedInstanceState);
        // Drops the saved position so the reply to a pulled refresh does not scroll back to where
        // the user was before leaving.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRooms();
                savedOffset = -1;
                savedPosition = -1;
            }
        });
    }

    /**
     * Registers for socket messages, then sends an appClientRoom pack naming room goods:<contest
     * id> with the current user's id, avatar and nickname. For example, contest id 12 gives
     * goods:12. A user must be available from SessionManager.
     */
    private void subscribeRoom() {
        WSManager.getInstance().addCallback(this);
        WsPack wsPack = new WsPack();
        wsPack.setAction("appClientRoom");
        wsPack.setFrom("androidClient");
        wsPack.setTo("appServer");
        // Send time in epoch milliseconds.
        wsPack.setSendAt(System.currentTimeMillis());
        wsPack.setSignType("md5");
        wsPack.setSign("");
        WsPack.DataBean data = new WsPack.DataBean();
        data.setUserId(SessionManager.getInstance().getUserInfo().id);
        data.setAvatar(SessionManager.getInstance().getUserInfo().avatar);
        data.setRoomCode("goods:" + contest.getId());
        data.setNickname(SessionManager.getInstance().getUserInfo().nickname);
        wsPack.setData(data);
        wsPack.setCode(0);
        wsPack.setInfo("");
        WSManager.getInstance().send(new Gson().toJson(wsPack));
    }

    /**
     * Same source rule as the detail screen, under its own key match_machine_list_info: extras on
     * first launch, stored JSON after recreation.
     */
    private void initViews(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            contest = MatchesData.ContestListBean.fromJsonString(AppPrefs.getInstance().getString("match_machine_list_info"));
        } else {
            contest = getIntent().getExtras().getParcelable("match_machine_list_info");
            AppPrefs.getInstance().commitString("match_machine_list_info", contest.toJson());
        }
        mToolbar.setTitle(getTitle());
        mToolbar.setNavigationOnClickListener(this);
        mCollapseToolbar.setTitleEnabled(false);
        mNetworkException.setOnClickListener(this);

        // Two rooms per row.
        layoutManager = new GridLayoutManager(this, 2);
        mMachinesRecyclerView.setLayoutManager(layoutManager);
        adapter = new RoomListAdapter(contest);
        mMachinesRecyclerView.setAdapter(adapter);
        // no change animation on item updates
        RecyclerView.ItemAnimator itemAnimator = mMachinesRecyclerView.getItemAnimator();
        itemAnimator.setChangeDuration(0);

        // The icon and price views are hidden, and the count view is reused for the fee or the
        // registered label.
        mIcon.setVisibility(View.GONE);
        mToyName.setText(contest.getName());
        // A user ticket id of "0" counts as not registered, so the ticket fee is formatted into
        // the text. Any other id shows the registered text.
        if (contest.getUserTicket().getId().equals("0"))
            mMachinesCount.setText(String.format("\u62a5\u540d\u8d39:%1$s\u5143", contest.getTicket_fee()));
        else
            mMachinesCount.setText("\u5df2\u62a5\u540d");

        mPrice.setVisibility(View.GONE);
    }

    /**
     * load rooms of the contest
     */
    private void loadRooms() {
        // Clears the adapter and starts a fresh list before the request, and again at the reply, so
        // each load replaces the rooms rather than adding to them, also while another is under way.
        mRefreshLayout.setRefreshing(true);
        adapter.clear();
        roomList = new ArrayList<>();
        ServerApi.getContestRoomList(contest.getId(), new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                if (MatchRoomsActivity.this == null || MatchRoomsActivity.this.isDestroyed() || MatchRoomsActivity.this.isFinishing()) {
                    return;
                }
                // Any parse error is logged and leaves roomList as the empty list made at load
                // start.
                try {
                    MatchRoomListInfo roomListInfo = new Gson().fromJson(data, MatchRoomListInfo.class);
                    adapter.clear();
                    roomList = new ArrayList<>(roomListInfo.getRoomList());
                    adapter.setMatch(roomListInfo.getContestArr());
                } catch (Exception e) {
                    DebugLog.logError(TAG, e.getMessage());
                }

                if (roomList == null || roomList.size() == 0) {
                    mDataEmptyLayout.setVisibility(View.VISIBLE);
                } else {
                    mDataEmptyLayout.setVisibility(View.GONE);
                    adapter.addRooms(roomList);
                    // Runs only after rooms are added, so the saved position refers to real items.
                    restoreScrollPosition();
                }
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (MatchRoomsActivity.this == null || MatchRoomsActivity.this.isDestroyed() || MatchRoomsActivity.this.isFinishing()) {
                    return;
                }
                // Unlike the detail screen, a failure while the network is up shows the server's
                // message as a toast.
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
        loadRooms();
        subscribeRoom();
    }

    /**
     * The position is saved before the callback is removed and the grid leaves the screen.
     */
    @Override
    protected void onPause() {
        saveScrollPosition();
        WSManager.getInstance().removeCallback(this);
        super.onPause();
    }

    /**
     * Records the first attached child's adapter position and its top in pixels. For example, row
     * 4 scrolled 30 px above the top gives savedPosition 4 and savedOffset -30. With no child
     * attached, the old values are kept.
     */
    private void saveScrollPosition() {
        View v = layoutManager.getChildAt(0);
        if (v != null) {
            savedOffset = v.getTop();
            savedPosition = layoutManager.getPosition(v);
        }
    }

    /**
     * Only acts once both values differ from the -1 sentinel.
     */
    private void restoreScrollPosition() {
        if (savedOffset != -1 && savedPosition != -1) {
            layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.network_exception_layout:
                mNetworkException.setVisibility(View.GONE);
                loadRooms();
                break;
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * The new intent is neither stored nor read, so the contest shown stays the one set in
     * onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * Handles socket messages as the detail screen does. Code 0 with action userWait opens the
     * queue dialog, and all else is only logged or ignored.
     */
    @Override
    public void onData(int code, String info) {
        DebugLog.logInfo(TAG, "type:" + code + "data:" + info);
        switch (code) {
            case -1:
                DebugLog.logInfo(TAG, "WebSocket exception");
                break;
            case 0:
                JsonObject obj = new JsonParser().parse(info).getAsJsonObject();
                String action = obj.get("action").getAsString();
                switch (action) {
                    case "userWait":
                        showQueueDialog(new Gson().fromJson(info, QueueOkInfo.class));
                        break;
                }
                break;
        }
    }

    /**
     * Adds the dialog under the tag "queue" only when none is present, so repeated userWait
     * messages show one dialog.
     */
    private void showQueueDialog(QueueOkInfo info) {
        QueueDialogFragment f = QueueDialogFragment.newInstance(info);
        f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (getSupportFragmentManager().findFragmentByTag("queue") == null) {
            getSupportFragmentManager().beginTransaction().add(f, "queue").commitAllowingStateLoss();
        }
    }

}
