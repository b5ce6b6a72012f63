/*
 * Shows the caught toys in a two-column grid, 20 per request. onResume clears the list and loads
 * page 1 again. A scroll that comes to rest with the last item fully visible asks for the next
 * page. The fields page, pageCount and loading are shared by the scroll listener and the load
 * callback, so only one request runs at a time and no page past the server's count is requested.
 */
package com.pridatra.catchtoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.MyToyInfo;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.widget.MyToyAdapter;

/**
 * The user's caught toys in a grid under the tips header, a page more at the end of the list;
 * the button below opens the shipping screen.
 */
public class MyToysActivity extends BaseActivity {
    /**
     * Number of toys asked for in each request.
     */
    private static final int PAGE_SIZE = 20;

    private MyToyAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Last page loaded successfully; 1-based, as onResume starts at 1.
     */
    private int page;
    /**
     * Total pages reported by the server in the last reply.
     */
    private int pageCount;
    /**
     * True while a request is running; the scroll listener does not start another then.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_toys);
        setUpToolbar();
        RecyclerView list = (RecyclerView) findViewById(R.id.my_toys_list);
        // The layout manager comes first: the adapter sets the header's span on attach.
        layoutManager = new GridLayoutManager(this, 2);
        list.setLayoutManager(layoutManager);
        adapter = new MyToyAdapter();
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // For example, with page 1 of 3 loaded and the last adapter position fully
                // visible, scrolling to rest requests page 2. On the last page, page equals
                // pageCount and nothing is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading && page < pageCount
                        && layoutManager.findLastCompletelyVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    loadToys(page + 1);
                }
            }
        });
        findViewById(R.id.my_toys_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyToysActivity.this, MailToysActivity.class));
            }
        });
    }

    /**
     * Reloads from the first page, so shipping changes show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so the page-1 reload does not add copies of items already shown.
        adapter.clearItems();
        loadToys(1);
    }

    private void loadToys(final int toPage) {
        // Set before the request so a scroll during it cannot start a second load.
        loading = true;
        ServerApi.getWawaList(toPage, PAGE_SIZE, new ResponseCallback() {
            @Override
            public void onSuccess(int code, String message, String data) {
                // Reset before the destroyed check, so the flag is released even when the reply is
                // discarded.
                loading = false;
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                MyToyInfo info = new Gson().fromJson(data, MyToyInfo.class);
                // page moves forward only on success, so after a failure the next scroll asks for
                // the same page again.
                page = toPage;
                pageCount = info.pages.PageCount;
                // The tips come with every page and are set each time, while the items are
                // appended.
                adapter.setTips(info.tips);
                adapter.addItems(info.wawaList);
            }

            @Override
            public void onFailure(int code, String message) {
                loading = false;
                showToastMessage(message);
            }
        });
    }
}
