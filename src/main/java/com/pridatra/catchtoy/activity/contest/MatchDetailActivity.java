/*
 * Shows one contest and a paged list of its users, either a ranking or check-in tickets. onResume
 * and a swipe refresh both clear the list, reset the page to 1 and call loadMatchDetail. That
 * method refetches the contest, picks the list type from its status and hands off to loadList.
 * loadList requests one page of PAGE_SIZE items and appends it. Scrolling to the last item asks
 * for the next page while hasMore holds. Between onResume and onPause the screen also takes socket
 * messages and opens a queue dialog on userWait.
 */
package com.pridatra.catchtoy.activity.contest;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.WebActivity;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.bean.contest.MatchDetailCheckInData;
import com.pridatra.catchtoy.bean.contest.MatchDetailRankData;
import com.pridatra.catchtoy.bean.contest.MatchesData;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.widget.SnackbarHelper;
import com.pridatra.catchtoy.widget.contest.MatchDetailAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * page, hasMore and contest are shared by the refresh, scroll and load paths and are reset
 * together before each fresh load.
 */
public class MatchDetailActivity extends BaseActivity implements View.OnClickListener, WSManager.DataCallback {

    private static final String TAG = MatchDetailActivity.class.getSimpleName();
    /**
     * List types passed to getContestTickets; TYPE_RANK replies are parsed as MatchDetailRankData
     * and TYPE_CHECK_IN replies as MatchDetailCheckInData.
     */
    public static final int TYPE_RANK = 0;
    public static final int TYPE_CHECK_IN = 1;
    /**
     * Items asked for per page; a reply with fewer items than this ends paging.
     */
    private static final int PAGE_SIZE = 10;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.users_list)
    RecyclerView mUserListRecyclerView;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.network_exception_layout)
    RelativeLayout mNetworkException;

    private MatchDetailAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set from the intent or prefs in initViews, then replaced by every successful getContestInfo
     * reply, so later requests and the adapter use the server's latest copy.
     */
    private MatchesData.ContestListBean contest;

    /**
     * Next page to request, starting at 1; it advances only after a full page arrives.
     */
    private int page = 1;
    /**
     * Starts false and is set true by onResume or a refresh before the first page is loaded.
     */
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_detail);
        ButterKnife.bind(this);
        initViews(savedInstanceState);

        // Clearing the items and resetting page before the reload keeps page 1 from being appended
        // below the old rows.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.clearItems();
                page = 1;
                hasMore = true;
                loadMatchDetail();
            }
        });
    }

    private void subscribeWs() {
        WSManager.getInstance().addCallback(this);
    }

    private void initViews(Bundle savedInstanceState) {
        mToolbar.setTitle(getTitle());
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(this);
        mNetworkException.setOnClickListener(this);
        // After recreation the contest is rebuilt from the JSON stored under match_info, not from
        // the extras. A first launch needs the intent to carry the contest as a parcelable under
        // that key.
        if (savedInstanceState != null) {
            contest = MatchesData.ContestListBean.fromJsonString(AppPrefs.getInstance().getString("match_info"));
        } else {
            contest = getIntent().getExtras().getParcelable("match_info");
            AppPrefs.getInstance().commitString("match_info", contest.toJson());
        }
        layoutManager = new LinearLayoutManager(this);
        mUserListRecyclerView.setLayoutManager(layoutManager);
        adapter = new MatchDetailAdapter(this, contest);
        mUserListRecyclerView.setAdapter(adapter);
        mUserListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Acts only when scrolling stops with the last item fully visible. For example,
                // with 10 items and last visible position 9, 9 + 1 == 10 triggers. A load in
                // progress or an ended list shows a snackbar instead of sending a request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    if (mRefreshLayout.isRefreshing()) {
                        SnackbarHelper.make(mUserListRecyclerView, R.string.loading_more, Snackbar.LENGTH_SHORT).setBackgroundRes(R.color.colorPrimary).setAlpha(0.8f).setTextColorRes(R.color.colorWhite).show();
                    } else if (hasMore) {
                        loadMatchDetail();
                    } else {
                        SnackbarHelper.make(mUserListRecyclerView, R.string.no_more, Snackbar.LENGTH_SHORT).setBackgroundRes(R.color.colorPrimary).setAlpha(0.8f).setTextColorRes(R.color.colorWhite).show();
                    }
                }
            }
        });

    }

    /**
     * The coin market item uses a custom action view, so its click is set on that view and opens
     * WebActivity with cashListUrl.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_matches, menu);
        View actionView = menu.findItem(R.id.action_coin_market).getActionView();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(MatchDetailActivity.this, 0, getString(R.string.coin_market), ServerApi.cashListUrl);
            }
        });
        return true;
    }

    /**
     * Refetches the contest before every list load, so the list type follows the contest's current
     * status. The spinner turned on here stays on until loadList's reply or a failure turns it
     * off.
     */
    private void loadMatchDetail() {
        mRefreshLayout.setRefreshing(true);
        ServerApi.getContestInfo(contest.getId(), new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                contest = new Gson().fromJson(data, MatchesData.ContestListBean.class);
                // Statuses 7, 8, 9 and 5 select the check-in ticket list; any other status selects
                // the ranking.
                int type = contest.getStatus().equals("7") || contest.getStatus().equals("8") || contest.getStatus().equals("9") || contest.getStatus().equals("5") ? TYPE_CHECK_IN : TYPE_RANK;
                adapter.updateContest(contest);
                loadList(type);
            }

            @Override
            public void onFailure(int code, String msg) {
                mRefreshLayout.setRefreshing(false);
                // The error layout appears only when there is no network. A click on it goes to
                // onClick, which hides it and calls loadMatchDetail again.
                if (!NetworkUtil.checkNetworkOrToast()) {
                    mNetworkException.setVisibility(View.VISIBLE);
                    mNetworkException.setOnClickListener(MatchDetailActivity.this);
                }

            }
        });
    }

    private void loadList(final int type) {
        // A reply to a list that was cleared since the request is dropped.
        final int shown = adapter.getItemCount();
        ServerApi.getContestTickets(type, contest.getId(), page, PAGE_SIZE, new ResponseCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                // Replies that arrive once the activity is finishing or destroyed are dropped, so
                // no views are touched.
                if (MatchDetailActivity.this == null || MatchDetailActivity.this.isDestroyed() || MatchDetailActivity.this.isFinishing()
                        || adapter.getItemCount() != shown) {
                    return;
                }

                List items;
                if (type == TYPE_RANK) {
                    MatchDetailRankData rankData = new Gson().fromJson(data, MatchDetailRankData.class);
                    items = new ArrayList<>();
                    items.addAll(rankData.getRankList());
                } else {
                    MatchDetailCheckInData checkInData = new Gson().fromJson(data, MatchDetailCheckInData.class);
                    items = new ArrayList<>();
                    items.addAll(checkInData.getTicketList());
                }
                // A short page ends paging. For example, 7 items leave page unchanged and set
                // hasMore false, while 10 items move page from 1 to 2.
                if (items.size() < PAGE_SIZE) {
                    hasMore = false;
                    SnackbarHelper.make(mUserListRecyclerView, R.string.no_more, Snackbar.LENGTH_SHORT).setBackgroundRes(R.color.colorPrimary).setAlpha(0.8f).setTextColorRes(R.color.colorWhite).show();
                } else {
                    hasMore = true;
                    page++;
                }
                // Skips the append only for an empty reply while page is still 1, meaning an empty
                // first page.
                if (page != 1 || items.size() != 0) {
                    adapter.appendItems(items);
                }
                // Every successful reply body is logged at error level.
                DebugLog.logError(TAG, data);
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (MatchDetailActivity.this == null || MatchDetailActivity.this.isDestroyed() || MatchDetailActivity.this.isFinishing()) {
                    return;
                }
                mRefreshLayout.setRefreshing(false);
                if (!NetworkUtil.checkNetworkOrToast()) {
                    mNetworkException.setVisibility(View.VISIBLE);
                    mNetworkException.setOnClickListener(MatchDetailActivity.this);
                }

            }
        });
    }

    /**
     * Each return to the screen subscribes to the socket and reloads from page 1. onPause removes
     * the callback, so socket messages are handled only while resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        subscribeWs();
        adapter.clearItems();
        page = 1;
        hasMore = true;
        loadMatchDetail();
    }

    @Override
    protected void onPause() {
        WSManager.getInstance().removeCallback(this);
        super.onPause();
    }

    /**
     * Stops the adapter's countdown before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        adapter.cancelCountDown();
        super.onDestroy();
    }

    /**
     * Serves both the error layout, which hides itself and retries, and the toolbar navigation
     * icon, which falls to default and goes back.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.network_exception_layout:
                mNetworkException.setVisibility(View.GONE);
                loadMatchDetail();
                break;
            default:
                onBackPressed();
                break;
        }
    }


    /**
     * Code -1 is only logged. Code 0 expects info to be a JSON object with a string action and
     * acts only on userWait. Other codes and actions are ignored.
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
     * commitAllowingStateLoss lets the dialog be added even after the activity's state is saved,
     * accepting that such an add may not survive a restore.
     */
    private void showQueueDialog(QueueOkInfo info) {
        QueueDialogFragment f = QueueDialogFragment.newInstance(info);
        f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // A dialog already showing under the tag "queue" is kept; a second message adds none.
        if (getSupportFragmentManager().findFragmentByTag("queue") == null) {
            getSupportFragmentManager().beginTransaction().add(f, "queue").commitAllowingStateLoss();
        }
    }

}
