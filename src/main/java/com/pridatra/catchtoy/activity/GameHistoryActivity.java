/*
 * Lists the user's past catch games page by page, with pull-to-refresh, loading more on scroll, an
 * empty layout and a network error layout. loadGames calls ServerApi.getGrabList and updates the
 * views directly inside its ResponseCallback, using page and hasMore as the paging state. Swipe
 * refresh clears the adapter and starts again from page 1. While resumed, the activity receives
 * WSManager messages and shows a queue dialog on a "userWait" action.
 */
package com.pridatra.catchtoy.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.bean.GameHistoryInfo;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.widget.GameHistoryAdapter;
import com.pridatra.catchtoy.widget.SnackbarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * user catch game log
 */

public class GameHistoryActivity extends BaseActivity implements View.OnClickListener, WSManager.DataCallback {

    /**
     * Prefixes the log lines written for each socket message in onData.
     */
    private static final String TAG = GameHistoryActivity.class.getSimpleName();

    @Bind(R.id.bill_list)
    RecyclerView mBillListRecyclerView;

    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @Bind(R.id.data_empty)
    RelativeLayout mDataEmptyLayout;
    @Bind(R.id.network_exception_layout)
    RelativeLayout mNetworkException;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.appbar_layout)
    AppBarLayout mBarLayout;

    private LinearLayoutManager layoutManager;

    /**
     * Rebuilt on each successful response, so it holds only the latest page before it goes to the
     * adapter.
     */
    private List<GameHistoryInfo.GrabListBean> gameList;
    /**
     * Fewer records than this on a page mark the end of the list.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The next page to request, counted from 1; it moves on only after a full page.
     */
    private int page = 1;

    private GameHistoryAdapter adapter;
    /**
     * Starts true so that scrolling to the bottom after the first page can load the next one.
     */
    private boolean hasMore = true;

    /**
     * initViews only sets up the views here, so loadGames starts the first request; the refresh
     * listener is attached after that request has begun.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_history);
        ButterKnife.bind(this);
        initViews();
        loadGames();
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the adapter and resets the paging before it loads page 1 again.
                adapter.clearData();
                hasMore = true;
                page = 1;
                loadGames();
            }
        });
    }

    private void initViews() {
        mToolbar.setTitle(getTitle());
        mToolbar.setNavigationOnClickListener(this);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        mBillListRecyclerView.setLayoutManager(layoutManager);
        adapter = new GameHistoryAdapter();
        mBillListRecyclerView.setAdapter(adapter);
        mNetworkException.setOnClickListener(this);
        mBillListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The load-more check passes when the last fully visible item is the adapter's
                // last; for example, position 19 of 20 items gives 19 + 1 = 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (layoutManager.findLastCompletelyVisibleItemPosition() + 1) == adapter.getItemCount()) {

                    // A running load blocks a second request and only shows loading_more.
                    if (mRefreshLayout.isRefreshing()) {
                        SnackbarHelper.make(mBillListRecyclerView, R.string.loading_more, Snackbar.LENGTH_SHORT)
                                .setBackgroundRes(R.color.colorPrimary).setAlpha(0.8f).setTextColorRes(R.color.colorWhite)
                                .show();
                    } else if (hasMore) {
                        loadGames();
                    } else {
                        SnackbarHelper.make(mBillListRecyclerView, R.string.no_more, Snackbar.LENGTH_SHORT)
                                .setBackgroundRes(R.color.colorPrimary).setAlpha(0.8f).setTextColorRes(R.color.colorWhite)
                                .show();
                    }

                }
            }
        });
    }

    /**
     * The spinner starts before the request. On success or failure, the callback decides which
     * layout shows and stops the spinner.
     */
    private void loadGames() {
        mRefreshLayout.setRefreshing(true);
        ServerApi.getGrabList(page, PAGE_SIZE, new ResponseCallback() {
            @Override
            public void onSuccess(int code, String message, String data) {
                // If the activity is finishing or destroyed, the response is dropped and the
                // views, page and hasMore are left unchanged.
                if (!isDestroyed() && !isFinishing()) {
                    // The data string is parsed as JSON into GameHistoryInfo, and its grab list is
                    // copied into a new list.
                    GameHistoryInfo result = new Gson().fromJson(data, GameHistoryInfo.class);
                    gameList = new ArrayList<>();
                    gameList.addAll(result.getGrabList());
                    if (gameList.size() == 0) {// empty page
                        //first page  --empty data
                        if (page == 1) {
                            mDataEmptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            hasMore = false;
                        }
                    } else {
                        // For example, 20 records on page 2 move page to 3, while 5 records stop
                        // paging with page still at 2.
                        if (gameList.size() < PAGE_SIZE) {// less than PAGE_SIZE then no more
                            hasMore = false;
                            SnackbarHelper.make(mBillListRecyclerView, R.string.no_more, Snackbar.LENGTH_SHORT)
                                    .setBackgroundRes(R.color.colorPrimary).setAlpha(0.8f).setTextColorRes(R.color.colorWhite)
                                    .show();
                        } else {// otherwise have more data
                            hasMore = true;
                            page += 1;
                        }
                        mDataEmptyLayout.setVisibility(View.GONE);
                        // The adapter receives the new page; refresh clears it first through
                        // clearData.
                        adapter.setData(gameList);
                    }
                    mRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // The error layout shows only when the network check fails. A failure while the
                // network is up only stops the spinner and leaves the list as it was.
                mRefreshLayout.setRefreshing(false);
                if (!NetworkUtil.checkNetworkOrToast()) {//no network
                    mNetworkException.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * The error layout hides itself and retries the current page. Any other clicked view, such as
     * the toolbar's navigation button, acts as back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_exception_layout:
                mNetworkException.setVisibility(View.GONE);
                loadGames();
                break;
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * Registering in onResume and removing in onPause limits socket messages to the time this
     * screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        WSManager.getInstance().addCallback(this);
    }

    @Override
    protected void onPause() {
        WSManager.getInstance().removeCallback(this);
        super.onPause();
    }

    /**
     * Each message is logged. For CODE_SUCCESS the JSON "action" is read and only "userWait" acts;
     * every other action is ignored.
     */
    @Override
    public void onData(int type, String data) {
        DebugLog.logInfo(TAG, "type:" + type + "data:" + data);
        switch (type) {
            case WSManager.CODE_FAILURE:
                DebugLog.logInfo(TAG, "WebSocket exception");
                break;
            case WSManager.CODE_SUCCESS:
                JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
                String action = jsonObject.get("action").getAsString();

                switch (action) {
                    case "userWait":
                        QueueOkInfo queueOkInfo = new Gson().fromJson(data, QueueOkInfo.class);
                        showQueueDialog(queueOkInfo);
                        break;
                }
                break;
        }
    }

    /**
     * The dialog is added under the tag "queue" only when no fragment with that tag exists, so
     * repeated "userWait" messages never stack dialogs. commitAllowingStateLoss lets the add go
     * through even after the state has been saved.
     */
    private void showQueueDialog(QueueOkInfo queueOkInfo) {
        QueueDialogFragment dialogFragment = QueueDialogFragment.newInstance(queueOkInfo);
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (getSupportFragmentManager().findFragmentByTag("queue") == null)
            getSupportFragmentManager().beginTransaction().add(dialogFragment, "queue").commitAllowingStateLoss();

    }
}
