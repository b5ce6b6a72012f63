package com.pridatra.catchtoy.widget.playershow;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll and pull-to-refresh listener of a paged list: a pull asks the listener to refresh, and
 * a scroll that stops with the last row in view asks for the next page unless a load is running.
 */
public class LoadDataScrollController extends RecyclerView.OnScrollListener implements SwipeRefreshLayout.OnRefreshListener {

    private OnLoadDataListener listener;
    /**
     * Nothing in this class sets this flag. The caller sets it true before a load and false after
     * it.
     */
    private boolean loading;

    public LoadDataScrollController(OnLoadDataListener listener) {
        this.listener = listener;
    }

    /**
     * Set while a page is being loaded; the end of the list then asks for nothing more.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The check runs only when scrolling stops, so one stop asks for at most one page. Only
        // LinearLayoutManager and its subclasses, such as GridLayoutManager, are handled.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading && layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() + 1 == layoutManager.getItemCount()) {
            listener.onLoadMore();
        }
    }

    @Override
    public void onRefresh() {
        listener.onRefresh();
    }

    public interface OnLoadDataListener {
        void onRefresh();

        void onLoadMore();
    }
}
