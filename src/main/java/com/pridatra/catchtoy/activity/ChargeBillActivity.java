/*
 * Shows the user's charge bill records as a paged list, with pull-to-refresh and loading of the
 * next page when the list is scrolled to its end. loadBills runs an AsyncTask. It turns on the
 * refresh spinner, requests page pageIndex from ServerApi.getPayList, and then reads billRecords
 * as the callback left it. From that it appends to the adapter, updates pageIndex and hasMore, and
 * shows the empty or network-error layout. pageIndex, hasMore and billRecords are shared by the
 * refresh listener, the scroll listeners, the retry click and the load itself. While resumed it
 * also listens to WSManager and opens one queue dialog on a "userWait" push.
 */
package com.pridatra.catchtoy.activity;

import android.os.AsyncTask;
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
import com.google.gson.reflect.TypeToken;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.BillRecord;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.widget.BillAdapter;
import com.pridatra.catchtoy.widget.SnackbarHelper;

import java.util.ArrayList;
import java.util.List;

public class ChargeBillActivity extends BaseActivity implements View.OnClickListener,
        WSManager.DataCallback {

    private static final String logTag = ChargeBillActivity.class.getSimpleName();

    /**
     * This is the 1-based page to request next. It advances only after a full page arrives and
     * goes back to 1 on pull-to-refresh.
     */
    private int pageIndex = 1;

    /**
     * A page with fewer records than this is taken as the last one. For example, 20 records move
     * pageIndex from 1 to 2 and keep hasMore true, while 7 records set hasMore false and leave
     * pageIndex at 1.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * When false, reaching the end of the list shows the "no more" snackbar instead of loading.
     * Refresh sets it back to true.
     */
    private boolean hasMore = true;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.appbar_layout)
    AppBarLayout mBarLayout;

    @Bind(R.id.bill_list)
    RecyclerView mBillListRecyclerView;

    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @Bind(R.id.data_empty)
    RelativeLayout mDataEmptyLayout;

    @Bind(R.id.network_exception_layout)
    RelativeLayout mNetworkException;

    /**
     * Kept as a field so the scroll listeners can ask for the last completely visible position.
     */
    private LinearLayoutManager layoutManager;

    private BillAdapter billAdapter;
    /**
     * This is the hand-off slot between the request callback and onPostExecute. It holds one page
     * of records, or null after a failure.
     */
    private List<BillRecord> billRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        ButterKnife.bind(this);

        // Must run before loadBills, because the load's pre- and post-execute steps use the bound
        // views and the adapter that initViews creates.
        initViews();

        // 加载用户账单数据
        loadBills();

        // 刷新监听器
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // The adapter is cleared and paging is reset to page 1 with hasMore true, so the
            // reload starts from the first page instead of appending after old data.
            @Override
            public void onRefresh() {
                // 清空列表
                billAdapter.clearData();

                pageIndex = 1;
                hasMore = true; // 刷新时初始化开关
                loadBills();
            }
        });

        // This listener applies the same end-of-list test and the same three outcomes as the one
        // registered in initViews.
        mBillListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // scrollState=0 表示不滚动
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() + 1 == billAdapter.getItemCount()) {
                    // 刷新中
                    if (mRefreshLayout.isRefreshing()) {
                        SnackbarHelper.make(mBillListRecyclerView, R.string.loading_more, Snackbar.LENGTH_SHORT)
                                .setBackgroundRes(R.color.colorPrimary).setAlpha(0.8f)
                                .setTextColorRes(R.color.colorWhite).show();
                    } else if (hasMore) {
                        loadBills();
                    } else { // 没有更多了...
                        SnackbarHelper.make(mBillListRecyclerView, R.string.no_more, Snackbar.LENGTH_SHORT)
                                .setBackgroundRes(R.color.colorPrimary).setAlpha(0.8f)
                                .setTextColorRes(R.color.colorWhite).show();
                    }
                }
            }
        });
    }

    private void initViews() {
        mToolbar.setTitle(getTitle());
        mToolbar.setNavigationOnClickListener(this);

        // 默认布局管理器
        layoutManager = new LinearLayoutManager(getApplicationContext());
        mBillListRecyclerView.setLayoutManager(layoutManager);

        billAdapter = new BillAdapter();
        mBillListRecyclerView.setAdapter(billAdapter);

        // The network-exception layout doubles as a retry button, handled in onClick.
        mNetworkException.setOnClickListener(this);

        // 给RecyclerView添加滚动监听
        mBillListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // This fires only when scrolling stops and the last completely visible position plus
            // one equals the item count, that is, when the final item is fully on screen. For
            // example, with 20 items, position 19 gives 20 == 20. During a refresh it shows the
            // loading snackbar instead of starting a second load.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // scrollState=0 表示不滚动
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() + 1 == billAdapter.getItemCount()) {
                    // 刷新中
                    if (mRefreshLayout.isRefreshing()) {
                        SnackbarHelper.make(mBillListRecyclerView, R.string.loading_more, Snackbar.LENGTH_SHORT)
                                .setBackgroundRes(R.color.colorPrimary).setAlpha(0.8f)
                                .setTextColorRes(R.color.colorWhite).show();
                    } else if (hasMore) {
                        loadBills();
                    } else { // 没有更多了...
                        SnackbarHelper.make(mBillListRecyclerView, R.string.no_more, Snackbar.LENGTH_SHORT)
                                .setBackgroundRes(R.color.colorPrimary).setAlpha(0.8f)
                                .setTextColorRes(R.color.colorWhite).show();
                    }
                }
            }
        });
    }

    private void loadBills() {

        new AsyncTask<Void, Void, Void>(){

            // 显示刷新进度
            @Override
            protected void onPreExecute() {
                // This runs on the main thread before the request. Setting refreshing here is what
                // the scroll listeners' isRefreshing check sees.
                mRefreshLayout.setRefreshing(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The page number is read at the moment of the call; onPostExecute alone advances
                // it.
                ServerApi.getPayList(pageIndex, new ResponseCallback() {

                    @Override
                    public void onSuccess(final int code, final String message, final String data) {

                        // activity已销毁或正在结束时不再处理数据
                        if (isDestroyed() || isFinishing()) {
                            // Returning here skips parsing and leaves billRecords holding whatever
                            // the previous load stored.
                            return;
                        }

                        // Gson reads the data string as a JSON array. The TypeToken supplies the
                        // generic List<BillRecord> type, which a plain class literal cannot
                        // express.
                        List<BillRecord> temp = new Gson().fromJson(data, new TypeToken<List<BillRecord>>(){}.getType());

                        // A fresh list is created each time, so only this page's records are
                        // passed on.
                        billRecords = new ArrayList<>();
                        billRecords.addAll(temp);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // Null tells onPostExecute that the request failed.
                        billRecords = null;
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A null or empty result takes the else branch and decides between the
                // network-error layout, the empty layout and end of data.
                if (billRecords != null && billRecords.size() != 0) {
                    if (billRecords.size() < PAGE_SIZE) {
                        hasMore = false;

                        SnackbarHelper.make(mBillListRecyclerView, R.string.no_more, Snackbar.LENGTH_SHORT)
                                .setBackgroundRes(R.color.colorPrimary).setAlpha(0.8f)
                                .setTextColorRes(R.color.colorWhite).show();
                    } else {
                        hasMore = true;

                        pageIndex += 1; // 页码+1
                    }
                    mDataEmptyLayout.setVisibility(View.GONE);
                    // This page's records go to the adapter, which refresh empties beforehand.
                    billAdapter.addData(billRecords);
                } else {
                    // 网络异常
                    if (!NetworkUtil.checkNetworkOrToast()) {
                        // When NetworkUtil reports no usable connection, the retry layout is shown
                        // regardless of which page failed.
                        mNetworkException.setVisibility(View.VISIBLE);
                    } else if (pageIndex == 1) {
                        // With the network up, an empty first page means the user has no bills.
                        mDataEmptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        // An empty later page means the previous full page was the last, so
                        // further scroll loads stop.
                        hasMore = false;
                    }
                }

                // The spinner is turned off on every path, which lets the scroll listeners start
                // loads again.
                mRefreshLayout.setRefreshing(false);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry hides the error layout and reloads the same pageIndex, because a failed load
            // never advanced it.
            case R.id.network_exception_layout: // 网络异常
                mNetworkException.setVisibility(View.GONE);
                loadBills();
                break;
            // The toolbar navigation icon, and any other view routed here, goes back.
            default: // ToolBar
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Socket pushes are handled only while this screen is in the foreground; onPause removes
        // the callback.
        WSManager.getInstance().addCallback(this);
    }

    @Override
    protected void onPause() {
        WSManager.getInstance().removeCallback(this);
        super.onPause();
    }

    @Override
    public void onData(int type, String data) {

        DebugLog.logInfo(logTag, "type:" + type + "data:" + data);

        switch (type) {
            case WSManager.CODE_SUCCESS: // 正常的数据推送
                // The payload must be a JSON object with a string "action" field; only "userWait"
                // is acted on.
                JsonObject root = new JsonParser().parse(data).getAsJsonObject();

                String action = root.get("action").getAsString();
                switch (action) {
                    case "userWait":

                        QueueOkInfo queueOkInfo = new Gson().fromJson(data, QueueOkInfo.class);

                        showQueueDialog(queueOkInfo);
                        break;
                }
                break;
            case WSManager.CODE_FAILURE:
                // A socket failure is only logged.
                DebugLog.logInfo(logTag, "WebSocket exception");
                break;
        }
    }

    /**
     * The dialog is added only when no fragment tagged "queue" exists, and commitAllowingStateLoss
     * lets the add happen even after the activity state was saved.
     */
    private void showQueueDialog(QueueOkInfo queueOkInfo) {
        QueueDialogFragment dialogFragment = QueueDialogFragment.newInstance(queueOkInfo);
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        if (getSupportFragmentManager().findFragmentByTag("queue") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(dialogFragment, "queue").commitAllowingStateLoss();
        }
    }
}
