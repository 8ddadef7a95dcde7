/*
 * Wires an IRecyclerView's pull-to-refresh and load-more gestures to a PageIterator. refreshMode
 * is the shared state: each listener acts only when the mode is idle, sets its own mode, and
 * subscribes to the pager's request. handleResponse passes the page list and the current mode to
 * updateRecyclerList, returns the mode to idle, marks the end when the page has no more data, and
 * runs the callbacks. refresh() and loadMore() trigger the same listeners from code.
 */
package edu.evbetra.student.utils;

import android.util.Log;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView.Status;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.library.view.recyclerview.OnRefreshListener;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.utils.function.Callback;

public class RefreshHelper<T extends BaseResponse & PagedList> {
    private final IRecyclerView recyclerView;
    private final BaseRecyclerAdapter adapter;
    private final PageIterator<T> pager;

    // 0 = idle, 1 = refreshing, 2 = loading more
    @RefreshMode
    private int refreshMode = 0;

    private final LoadMoreFooterView footerView;
    private final OnLoadMoreListener loadMoreListener;
    private final OnRefreshListener refreshListener;

    private Callback<T> successCallback;
    private Callback<T> refreshCallback;
    /**
     * Runs after every successful page, whether it came from a refresh or from loading more.
     */
    private Callback<T> dataCallback;
    private Callback<Throwable> errorCallback;

    public RefreshHelper(IRecyclerView recyclerView, BaseRecyclerAdapter adapter, PageIterator<T> pager) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.pager = pager;
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

        refreshMode = 0;

        // Ignored while any request is in flight, so only one page request runs at a time.
        loadMoreListener = () -> {
            if (refreshMode != 0) {//当是下拉刷新时，取消上拉加载更多操作
                Log.e("====_RefreshHelper", "OnLoadMoreListener refreshMode=" + refreshMode);
            } else {
                // When the pager has no next page, the footer shows the end and no request is
                // made.
                if (pager.hasNext()) {
                    refreshMode = 2;
                    footerView.setStatus(Status.LOADING);
                    // Hides the refresh spinner while loading more.
                    recyclerView.setRefreshing(false);
                    pager.next().subscribe(ResponseObserver.subscribeWithError((T response) -> {
                        handleResponse(response, successCallback);
                    }, this::handleError));
                } else {
                    footerView.setStatus(Status.THE_END);
                    Log.i("====_RefreshHelper", "RefreshHelper: no more data");
                }
            }
        };
        recyclerView.setOnLoadMoreListener(loadMoreListener);

        refreshListener = () -> {
            if (refreshMode != 0) {
                Log.e("====_RefreshHelper", "mOnRefreshListener refreshMode=" + refreshMode);
            } else {

                refreshMode = 1;
                footerView.setStatus(Status.GONE);
                // The spinner is shown only when the view has a refresh header.
                if (recyclerView.getRefreshHeaderView() != null) {
                    recyclerView.setRefreshing(true);
                }
                pager.requestRefresh().subscribe(ResponseObserver.subscribeWithError((T r) -> {
                    handleResponse(r, refreshCallback);
                }, this::handleError));
            }
        };
        recyclerView.setOnRefreshListener(refreshListener);
    }

    private void handleResponse(T r, Callback<T> callback) {
        // updateRecyclerList receives the mode while it is still 1 or 2, before resetRefreshState
        // sets it back to 0.
        AppUtils.updateRecyclerList(recyclerView, adapter, r.getList(), footerView, refreshMode);
        resetRefreshState();
        // When the page says there is no more data, paging stops and the end footer is shown. This
        // comes after the reset that sets the footer to GONE, so the end status stays visible.
        if (!r.hashMore()) {
            pager.markEnd(true);
            footerView.setStatus(Status.THE_END);
        }
        if (callback != null) {
            callback.accept(r);
        }
        if (dataCallback != null) {
            dataCallback.accept(r);
        }
    }

    /**
     * The error callback runs first, then the mode returns to 0 so the next gesture is accepted.
     */
    private void handleError(Throwable t) {
        if (errorCallback != null) {
            errorCallback.accept(t);
        }
        resetRefreshState();
    }

    private void resetRefreshState() {
        recyclerView.setRefreshing(false);
        footerView.setStatus(Status.GONE);
        refreshMode = 0;
    }

    /**
     * Returns this so setters can be chained after the constructor.
     */
    public RefreshHelper setErrorCallback(Callback<Throwable> callback) {
        errorCallback = callback;
        return this;
    }

    public void refresh() {
        refreshListener.onRefresh();
    }

    public RefreshHelper setDataCallback(Callback<T> callback) {
        dataCallback = callback;
        return this;
    }

    public void loadMore() {
        loadMoreListener.onLoadMore();
    }

}
