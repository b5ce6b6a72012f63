/*
 * Shows one category of toys in a two-column grid, with pull-to-refresh, an empty placeholder and
 * a tap-to-retry network error layout. The category comes from the arguments set by newInstance
 * and is sent with every request. loadToys clears the shared toys list and fetches through
 * ServerApi inside an AsyncTask, and onToysLoaded then picks which layout to show. The scroll
 * position is saved when the page stops being visible and reapplied after the next successful
 * load. A pull-to-refresh drops the saved position so the list starts again from the top.
 */
package com.pridatra.catchtoy.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.ToyInfo;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.widget.ToysAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeToysListFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the category type that initViews reads back.
     */
    private static final String fragmentTypeKey = "DOLL_FRAGEMENT_TYPE";

    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.data_empty)
    RelativeLayout mDataEmptyLayout;
    @Bind(R.id.network_exception_layout)
    RelativeLayout mNetworkException;
    @Bind(R.id.toys_list)
    RecyclerView mToysRecyclerView;

    private int fragmentType;
    private List<ToyInfo> toys;
    private ToysAdapter toysAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Pixel top and adapter position of the first shown row, with -1 meaning nothing is saved;
     * restoreScrollPosition only acts when both are set.
     */
    private int scrollOffset = -1;
    private int scrollPosition = -1;
    private int lastVisiblePosition = 0;
    /**
     * Becomes true after the first non-empty load and, in the shown code, never goes back to
     * false; it gates saving the scroll position.
     */
    private boolean dataLoaded;
    private View rootView;

    public static HomeToysListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(fragmentTypeKey, type);
        HomeToysListFragment fragment = new HomeToysListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so binding and initViews, which
        // starts the first load, run once per fragment instance.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_toys_list, null);
            ButterKnife.bind(this, rootView);
            initViews();
        } else {
            // A reused view may still be attached to its previous parent, and Android refuses to
            // add a view that already has one, so it is detached first.
            ViewGroup parentView = (ViewGroup) rootView.getParent();
            if (null != parentView) {
                parentView.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Saves only after a load has filled the grid, and only when the page is being hidden or
        // is not on screen.
        if (dataLoaded && (!isVisibleToUser || !isVisible())) {
            saveScrollPosition();
        }
    }

    protected void initViews() {
        // Requires the arguments set by newInstance; without them getArguments returns null and
        // this line throws.
        fragmentType = getArguments().getInt(fragmentTypeKey);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        mToysRecyclerView.setLayoutManager(layoutManager);
        toysAdapter = new ToysAdapter();
        mToysRecyclerView.setAdapter(toysAdapter);
        mNetworkException.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                scrollPosition = -1;
                scrollOffset = -1;
                loadToys();
            }
        });
        mToysRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Holds one past the last fully visible item: if item 5 is the last fully shown,
                // this becomes 6, and the -1 from an empty grid gives 0.
                lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()+1;
            }
        });


        loadToys();
    }

    public void refreshToys() {
        // The view is bound only after onCreateView, so calls made before that load nothing.
        if (mRefreshLayout != null) {
            loadToys();
        }
    }

    public void loadToys() {
        // Clearing in place keeps the same list object that the callback below appends to.
        if (toys == null) {
            toys = new ArrayList<>();
        } else {
            toys.clear();
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                mRefreshLayout.setRefreshing(true);
                // Empties the adapter before the request so old items are not shown next to new
                // ones.
                toysAdapter.clearToys();
            }

            @Override
            protected Void doInBackground(Void... params) {
                ServerApi.getCategoryGoods(new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String msg, String content) {
                        Gson gson = new Gson();
                        // The response is parsed as a JSON array of ToyInfo objects and appended
                        // to toys.
                        List<ToyInfo> infoList = gson.fromJson(content,
                                new TypeToken<List<ToyInfo>>() {
                                }.getType());
                        if (null != toys) {
                            toys.addAll(infoList);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        toys.clear();
                    }
                }, fragmentType);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread and sees whatever the callback put into toys before
                // doInBackground returned.
                onToysLoaded(aVoid);
            }

            protected void onToysLoaded(Void aVoid) {
                if (null != toys && toys.size() != 0) {
                    mDataEmptyLayout.setVisibility(View.GONE);
                    mNetworkException.setVisibility(View.GONE);
                    toysAdapter.addToys(toys);
                    restoreScrollPosition();
                    dataLoaded = true;
                } else {

                    // With no items, the network check decides between the error layout, which can
                    // be tapped to retry, and the empty layout.
                    if (!NetworkUtil.checkNetworkOrToast()) {
                        mNetworkException.setVisibility(View.VISIBLE);
                    } else {
                        mDataEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                // The spinner stops on both paths.
                mRefreshLayout.setRefreshing(false);
            }
        }.execute();

    }

    public void saveScrollPosition() {
        if (null != layoutManager) {
            // Child 0 is the first attached row. A child at position 8 whose top is -40 px is
            // stored as position 8 with offset -40, and later restored by
            // scrollToPositionWithOffset(8, -40).
            View view = layoutManager.getChildAt(0);
            if (null != view) {
                scrollOffset = view.getTop();
                scrollPosition = layoutManager.getPosition(view);
            }
        }
    }

    private void restoreScrollPosition() {
        if (null != layoutManager && scrollOffset != -1 && scrollPosition != -1) {
            layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the error layout and loads again; onToysLoaded shows it again if this attempt
            // also returns nothing while offline.
            case R.id.network_exception_layout:
                mNetworkException.setVisibility(View.GONE);
                loadToys();
                break;
        }
    }
}
