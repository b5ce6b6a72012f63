/*
 * Shows the user's coin record page by page in a list, together with the balance, pull-to-refresh,
 * an empty layout and a tappable network error layout. initViews sets up the list and its scroll
 * listener and then starts the first loadCoins. Each loadCoins runs an AsyncTask: its background
 * step asks ServerApi.getCoinList for the current page and writes the answer into the shared
 * coinRecord and loadFailed fields, and its post-execute step reads them back to update the views,
 * page and hasMore. Swipe refresh resets the paging and loads page 1 again. While resumed, the
 * activity listens for WSManager messages and opens a queue dialog on a "userWait" action.
 */
package com.pridatra.catchtoy.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.bean.CoinRecord;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.widget.CoinAdapter;
import com.pridatra.catchtoy.widget.SnackbarHelper;

/**
 * user coin history
 */

public class CoinHistoryActivity extends BaseActivity implements View.OnClickListener, WSManager.DataCallback {

    /**
     * Log tag for this screen; it is printed with every socket message received in onData.
     */
    private static final String TAG = CoinHistoryActivity.class.getSimpleName();

    /**
     * ButterKnife.bind in onCreate fills the fields marked with Bind, so they must stay
     * non-private for the binder to assign them.
     */
    @Bind(R.id.collapse_toolbar)
    CollapsingToolbarLayout mCollapseToolbar;

    @Bind(R.id.coin_list)
    RecyclerView mCoinHistoryRecyclerView;

    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.data_empty)
    RelativeLayout mDataEmptyLayout;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.network_exception_layout)
    RelativeLayout mNetworkException;
    @Bind(R.id.balance)
    TextView mBalance;

    private LinearLayoutManager layoutManager;
    private CoinAdapter adapter;

    /**
     * A page shorter than this is treated as the last one; for example, 7 records on page 3 set
     * hasMore to false and leave page at 3.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The next page to request, counted from 1; it advances only after a full page arrives.
     */
    private int page = 1;
    /**
     * The scroll listener reads this to decide whether reaching the bottom loads another page; it
     * starts false, but the first load in initViews runs without checking it.
     */
    private boolean hasMore;

    /**
     * Filled from the network callback and read in onPostExecute; a failed request empties it.
     */
    private CoinRecord coinRecord;
    /** Whether the last request failed, so that the error layout shows instead of an empty list. */
    private boolean loadFailed;


    /**
     * Binding has to come before initViews, which reads the bound views and also starts the first
     * load; the refresh listener is attached only after that load has begun.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_history);
        ButterKnife.bind(this);
        initViews();
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the adapter and reopens paging from page 1 before it asks for
                // data again.
                adapter.clearData();
                hasMore = true;
                page = 1;
                loadCoins();
            }
        });
    }

    /**
     * Called from onResume and undone in onPause, so this screen gets socket messages only while
     * it is in the foreground.
     */
    private void registerSocket() {
        WSManager.getInstance().addCallback(this);
    }


    /**
     * The balance shown first comes from SessionManager; each page that loads with records
     * replaces it with that page's total_coin.
     */
    private void initViews() {
        mToolbar.setTitle(getTitle());
        mToolbar.setNavigationOnClickListener(this);
        mCollapseToolbar.setTitleEnabled(false);
        mNetworkException.setOnClickListener(this);
        adapter = new CoinAdapter();
        mBalance.setText(String.valueOf(SessionManager.getInstance().getTotalCoin()));
        layoutManager = new LinearLayoutManager(getApplicationContext());
        mCoinHistoryRecyclerView.setLayoutManager(layoutManager);
        mCoinHistoryRecyclerView.setAdapter(adapter);
        mCoinHistoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The end test passes when the last fully visible position plus one equals the
                // item count; for example, with 20 items and position 19 fully visible, 19 + 1 =
                // 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (layoutManager.findLastCompletelyVisibleItemPosition() + 1) == adapter.getItemCount()) {

                    // While a load is running, reaching the end only shows loading_more, so a
                    // second request for the same page is not started.
                    if (mRefreshLayout.isRefreshing()) {
                        SnackbarHelper.make(mCoinHistoryRecyclerView, R.string.loading_more, Snackbar.LENGTH_SHORT)
                                .setBackgroundRes(R.color.colorPrimary).setAlpha(0.8f).setTextColorRes(R.color.colorWhite)
                                .show();
                    } else if (hasMore) {
                        loadCoins();
                    } else {
                        SnackbarHelper.make(mCoinHistoryRecyclerView, R.string.no_more, Snackbar.LENGTH_SHORT)
                                .setBackgroundRes(R.color.colorPrimary).setAlpha(0.8f).setTextColorRes(R.color.colorWhite)
                                .show();
                    }

                }
            }
        });
        loadCoins();
    }

    /**
     * onPreExecute shows the spinner on the UI thread. doInBackground runs fetchCoins, and
     * onPostExecute passes the outcome to updateView through the coinRecord and loadFailed fields,
     * not through the task's result.
     */
    private void loadCoins() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                mRefreshLayout.setRefreshing(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
               fetchCoins(params);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
              updateView(aVoid);
            }

            // getCoinList answers before it returns, so updateView sees this request's result.
            protected Void fetchCoins(Void... params) {
                ServerApi.getCoinList(page, PAGE_SIZE, new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String message, String data) {
                        // The data string is parsed as JSON into a CoinRecord. Clearing it on
                        // failure sends updateView past the records branch.
                        coinRecord = new Gson().fromJson(data, CoinRecord.class);
                        loadFailed = false;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        coinRecord = null;
                        loadFailed = true;
                    }
                });
                return null;
            }

            // Picks one of three outcomes: records received, an error (no network or a failed
            // request), or an empty answer.
            protected void updateView(Void aVoid) {
                // Once the activity is finishing or destroyed, no view is touched, not even the
                // spinner.
                if (!isDestroyed() && !isFinishing()) {
                    if (coinRecord != null && coinRecord.getConinList() != null && coinRecord.getConinList().size() != 0) {
                        // For example, a first load of 20 records moves page from 1 to 2 and keeps
                        // hasMore true, while 12 records end paging and leave page at 1.
                        if (coinRecord.getConinList().size() < PAGE_SIZE) {
                            hasMore = false;
                            SnackbarHelper.make(mCoinHistoryRecyclerView, R.string.no_more, Snackbar.LENGTH_SHORT)
                                    .setBackgroundRes(R.color.colorPrimary).setAlpha(0.8f).setTextColorRes(R.color.colorWhite)
                                    .show();
                        } else {
                            hasMore = true;
                            page += 1;
                        }
                        mDataEmptyLayout.setVisibility(View.GONE);
                        mBalance.setText(String.valueOf(coinRecord.getTotal_coin()));
                        adapter.setData(coinRecord.getConinList());
                    } else if (!NetworkUtil.checkNetworkOrToast() || loadFailed) {
                        mNetworkException.setVisibility(View.VISIBLE);
                    } else {
                        // An empty answer for page 1 means there are no records, while an empty
                        // later page only ends paging.
                        if (page == 1)
                            mDataEmptyLayout.setVisibility(View.VISIBLE);
                        else
                            hasMore = false;
                    }
                    // The spinner stops in every branch that runs while the activity is alive.
                    mRefreshLayout.setRefreshing(false);
                }
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSocket();
    }

    @Override
    protected void onPause() {
        // The callback is removed before super.onPause, so no message is delivered while the pause
        // is under way.
        WSManager.getInstance().removeCallback(this);
        super.onPause();
    }

    /**
     * The error layout hides itself and retries the same page. Any other clicked view, such as the
     * toolbar's navigation button, acts as back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.network_exception_layout:
                mNetworkException.setVisibility(View.GONE);
                loadCoins();
                break;
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * Every message is logged. For CODE_SUCCESS the data is parsed as a JSON object and its
     * "action" string is dispatched; "goods" and any unknown action do nothing.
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
                    case "goods":
                        break;
                }
                break;
        }
    }

   /**
    * The "queue" tag check keeps at most one queue dialog attached. commitAllowingStateLoss lets
    * the add go through even after the activity's state has been saved.
    */
   private void showQueueDialog(QueueOkInfo queueOkInfo) {
        QueueDialogFragment dialogFragment = QueueDialogFragment.newInstance(queueOkInfo);
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (getSupportFragmentManager().findFragmentByTag("queue") == null)
            getSupportFragmentManager().beginTransaction().add(dialogFragment, "queue").commitAllowingStateLoss();

    }

}
