/*
 * Shows a paged list of contests fetched with ServerApi.getContestList, ten per page, with
 * swipe-to-refresh and loading of the next page when the list is scrolled to its last item. Each
 * onResume clears the list and starts again from page 1. The fields page and hasMore are shared by
 * the refresh listener, the scroll listener and the reply handling in loadMatches. When the
 * activity is launched with TO_CONTEST_DETAIL, it opens MatchDetailActivity once, guarded by a
 * preference flag. While resumed, it listens on WSManager and shows a queue dialog for "userWait"
 * messages.
 */
package com.pridatra.catchtoy.activity.contest;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.activity.WebActivity;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.bean.contest.MatchesData;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.widget.SnackbarHelper;
import com.pridatra.catchtoy.widget.contest.MatchesAdapter;

import java.util.List;

/**
 * 赛事列表
 */
public class MatchesActivity extends BaseActivity implements View.OnClickListener,
        WSManager.DataCallback {
    private static final String TAG = MatchesActivity.class.getSimpleName();
    /**
     * A reply with fewer items than this is taken as the last page; for example, 7 items set
     * hasMore to false.
     */
    private static final int PAGE_SIZE = 10;
    public static final int TO_DEFAULT = 0;
    /**
     * Passed under EXTRA_TO so that handlePendingRedirect opens MatchDetailActivity; any other
     * value only lists the matches.
     */
    public static final int TO_CONTEST_DETAIL = 100;
    public static final String EXTRA_TO = "to";
    public static final String EXTRA_MATCH_INFO = "match_nfo";

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.collapse_toolbar)
    CollapsingToolbarLayout mCollapseToolbar;
    @Bind(R.id.matches_list)
    RecyclerView mContestRecyclerView;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.data_empty)
    RelativeLayout mDataEmptyLayout;
    @Bind(R.id.network_exception_layout)
    RelativeLayout mNetworkException;

    private MatchesAdapter adapter;
    private LinearLayoutManager layoutManager;
    private boolean hasMore;
    /**
     * The next page number to request; it advances only after a full page arrives and goes back to
     * 1 on refresh and on resume.
     */
    private int page = 1;
    /**
     * Read from the intent in initViews and reset to TO_DEFAULT in handlePendingRedirect, but only
     * when the preference flag is empty.
     */
    private int pendingTo;

    /**
     * For TO_CONTEST_DETAIL the "push_to_contest_detail_used" flag is set to "" so that the new
     * activity's handlePendingRedirect finds it empty and redirects.
     */
    public static void start(BaseActivity context, int to, MatchesData.ContestListBean match_info) {
        Intent intent = new Intent(context, MatchesActivity.class);
        intent.putExtra(EXTRA_TO, to);
        intent.putExtra(EXTRA_MATCH_INFO, match_info);
        context.startActivity(intent);
        if (to == TO_CONTEST_DETAIL) {
            AppPrefs.getInstance().putString("push_to_contest_detail_used", "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matches);
        // Must run before initViews, which reads the bound view fields.
        ButterKnife.bind(this);
        initViews();
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the adapter first changes its item count, so loadMatches drops the
                // reply of any request that is still in flight.
                adapter.clear();
                page = 1;
                hasMore = true;
                loadMatches();
            }
        });
    }

    private void registerSocket() {
        WSManager.getInstance().addCallback(this);
    }

    private void initViews() {
        mToolbar.setTitle(getTitle());
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(this);
        mCollapseToolbar.setTitleEnabled(false);
        mNetworkException.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        mContestRecyclerView.setLayoutManager(layoutManager);
        adapter = new MatchesAdapter();
        mContestRecyclerView.setAdapter(adapter);

        // Recyclerview滑到最后一个item：即加载下一页数据
        mContestRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滚动到底部被显示
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        // 屏幕中最后一个可见子项的position
                        && (layoutManager.findLastCompletelyVisibleItemPosition() + 1) == adapter.getItemCount()) {
                    if (mRefreshLayout.isRefreshing()) {
                        SnackbarHelper.make(mContestRecyclerView, R.string.loading_more, Snackbar.LENGTH_SHORT)
                                .setBackgroundRes(R.color.colorPrimary)
                                .setAlpha(0.8f)
                                .setTextColorRes(R.color.colorWhite)
                                .show();
                    } else if (hasMore) {
                        loadMatches();
                    } else {
                        SnackbarHelper.make(mContestRecyclerView, R.string.no_more, Snackbar.LENGTH_SHORT)
                                .setBackgroundRes(R.color.colorPrimary)
                                .setAlpha(0.8f)
                                .setTextColorRes(R.color.colorWhite)
                                .show();
                    }
                }
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        pendingTo = bundle.getInt(EXTRA_TO);

        handlePendingRedirect();
    }

    private void handlePendingRedirect() {
        // An empty flag means the redirect has not yet been used; setting it to "1" afterwards
        // stops the redirect from running again until start() clears the flag.
        String info = AppPrefs.getInstance().getString("push_to_contest_detail_used");
        if (TextUtils.isEmpty(info)) {
            switch (pendingTo) {
                case TO_CONTEST_DETAIL: {
                    //启动指定界面
                    MatchesData.ContestListBean matchInfo = (MatchesData.ContestListBean)
                            getIntent().getExtras().get(EXTRA_MATCH_INFO);

                    Intent intent = new Intent(AppContext.getInstance(), MatchDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    // The match bean from this activity's extras is passed on under the key
                    // "match_info".
                    bundle.putParcelable("match_info", matchInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    AppPrefs.getInstance().putString("push_to_contest_detail_used", "1");
                    break;
                }
            }
            pendingTo = TO_DEFAULT; //重置默认界面
        }
    }

    private void loadMatches() {
        // The spinner also marks a load in flight, and the scroll listener checks it to avoid
        // starting a second request.
        mRefreshLayout.setRefreshing(true);
        // A reply to a list that was cleared since the request is dropped.
        final int shown = adapter.getItemCount();
        ServerApi.getContestList(page, PAGE_SIZE, new ResponseCallback() {
            @Override
            public void onSuccess(int code, String message, String obj) {
                // The reply is ignored if the activity is finishing or destroyed, or if the list
                // changed since the request; for example, a request sent with 10 items shown is
                // dropped after a refresh empties the list.
                if (MatchesActivity.this != null && !isDestroyed() && !isFinishing() && adapter.getItemCount() == shown) {
                    MatchesData data = new Gson().fromJson(obj, MatchesData.class);
                    List<MatchesData.ContestListBean> matches = data.getContestList();
                    // A short page ends paging and leaves page as it is, while a full page
                    // advances it. For example, page 1 with 10 items moves to page 2, and page 2
                    // with 4 items stops there with hasMore false.
                    if (matches.size() < PAGE_SIZE) {
                        hasMore = false;
                        SnackbarHelper.make(mContestRecyclerView, R.string.no_more, Snackbar.LENGTH_SHORT)
                                .setBackgroundRes(R.color.colorPrimary)
                                .setAlpha(0.8f)
                                .setTextColorRes(R.color.colorWhite)
                                .show();
                    } else {
                        hasMore = true;
                        page++;
                    }

                    // The check runs after the possible increment, so the empty view appears only
                    // when a request for page 1 returns no items; an empty later page just hides
                    // it.
                    if (page == 1 && matches.size() == 0) {
                        mDataEmptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        mDataEmptyLayout.setVisibility(View.GONE);
                        adapter.addContests(matches);
                    }

                    DebugLog.logError(TAG, obj);
                    mRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (MatchesActivity.this != null && !isDestroyed() && !isFinishing()) {
                    mRefreshLayout.setRefreshing(false);
                    // The retry layout is shown only when NetworkUtil.checkNetworkOrToast returns
                    // false; clicking it calls loadMatches again through onClick.
                    if (!NetworkUtil.checkNetworkOrToast()) {
                        mNetworkException.setVisibility(View.VISIBLE);
                        mNetworkException.setOnClickListener(MatchesActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_matches, menu);
        // The menu item's action view opens the coin market web page at ServerApi.cashListUrl.
        View view = menu.findItem(R.id.action_coin_market).getActionView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.start(MatchesActivity.this,
                        0,
                        MatchesActivity.this.getString(R.string.coin_market),
                        ServerApi.cashListUrl);
            }
        });
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSocket();
        // Runs on every resume, including the first one after onCreate, so the list always reloads
        // from page 1.
        adapter.clear();
        page = 1;
        hasMore = true;
        loadMatches();
    }

    @Override
    protected void onPause() {
        // Removing the callback here, paired with registerSocket in onResume, means socket
        // messages are handled only while the activity is resumed.
        WSManager.getInstance().removeCallback(this);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Any view other than the network layout, including the toolbar's navigation button, goes
        // back.
        switch (view.getId()) {
            case R.id.network_exception_layout: // 网络异常
                mNetworkException.setVisibility(View.GONE);
                loadMatches();
                break;

            default:
                onBackPressed();
        }
    }

    @Override
    public void onData(int type, String content) {
        DebugLog.logInfo(TAG, "type:" + type + "data:" + content);
        switch (type) {
            case 0:
                // For type 0 the content is parsed as a JSON object whose "action" string picks
                // the handling; only "userWait" does anything, and it opens the queue dialog with
                // the message decoded as QueueOkInfo.
                JsonObject json = new JsonParser().parse(content).getAsJsonObject();
                JsonElement action = json.get("action");
                switch (action.getAsString()) {
                    case "userWait":
                        showQueueDialog(new Gson().fromJson(content, QueueOkInfo.class));
                        break;
                }
                break;

            case -1:
                DebugLog.logInfo(TAG, "WebSocket exception");
                break;
        }
    }

    /**
     * A dialog is added on a "userWait" message unless one already shows under the tag "queue".
     * commitAllowingStateLoss lets the add go through even after state has been saved.
     */
    private void showQueueDialog(QueueOkInfo data) {
        QueueDialogFragment fragment = QueueDialogFragment.newInstance(data);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (getSupportFragmentManager().findFragmentByTag("queue") == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(fragment, "queue")
                    .commitAllowingStateLoss();
    }
}
