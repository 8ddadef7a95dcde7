/*
 * Lists notices of the NOTICE type, with pull-to-refresh and load-more paging driven by loadMode.
 * A request starts only when no other one is pending. Both the success path in showNotices and the
 * error path in loadNotices set loadMode back to NORMAL. Tapping an item marks it read, grants
 * points on the first read, and opens NoticeDetailActivity with the whole notice.
 */
package edu.evbetra.student.module.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.library.view.recyclerview.OnRefreshListener;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.me.api.input.TpNoticeInput;
import edu.evbetra.student.module.me.api.response.TpNoticeInfo;
import edu.evbetra.student.module.me.ui.adapter.NoticeAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.IntegralService;
import edu.evbetra.student.utils.NoticeUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener, NoticeAdapter.NoticeClickListener {

    private IRecyclerView recyclerView;
    /**
     * Holds REFRESH or LOAD_MORE while a request is pending and NORMAL once one ends;
     * parseArguments does not set it, so it begins at the field default, which the guards below do
     * not rely on.
     */
    private @RefreshMode int loadMode;
    private NoticeAdapter adapter;
    private LoadMoreFooterView footerView;

    private void loadNotices(TpNoticeInput params) {
        ApiProvider.getMeApi().fetchTpNoticeList(params.toMap())
                .subscribe(ResponseObserver.subscribeWithError((TpNoticeInfo info) -> showNotices(info), e -> {
                    recyclerView.setRefreshing(false);
                    footerView.setStatus(LoadMoreFooterView.Status.GONE);
                    loadMode = RefreshMode.NORMAL;
                }));
    }

    private void showNotices(TpNoticeInfo info) {
        List<TpNoticeInfo.TpNoticeItem.NoticesBean> items = new ArrayList<>();
        if (loadMode == RefreshMode.LOAD_MORE) {// 上拉更多
            items.addAll(adapter.getItems());
            // An empty page leaves the list as it is and switches the footer to the end state; a
            // non-empty page is appended after the items already shown, for example 20 plus 20
            // gives 40.
            if (AppUtils.isEmpty(info.data.notices)) {// 没有更多
                footerView.setStatus(LoadMoreFooterView.Status.THE_END);
            } else {
                footerView.setStatus(LoadMoreFooterView.Status.GONE);
                items.addAll((info.data.notices));
            }
        } else {// 下拉刷新
            // Refresh and the first load replace the list with the returned page.
            items.addAll(info.data.notices);
        }
        recyclerView.setRefreshing(false);
        loadMode = RefreshMode.NORMAL;
        adapter.setItems(items);
    }

    private void initRecyclerView() {
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.rv_notice);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        adapter = new NoticeAdapter(null);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // The footer is used by the load handlers and the error path, so this must run before the
        // first loadNotices.
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);

    }

    @Override
    public void onItemClick(int position, TpNoticeInfo.TpNoticeItem.NoticesBean item) {
        NoticeUtils.markNoticeNotified(item.id);
        Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
        // The whole notice goes to NoticeDetailActivity as FORWARD_DATA, and REPORT_INTEGRAL
        // carries its read state from before this tap.
        intent.putExtra("FORWARD_DATA", item);
        intent.putExtra("REPORT_INTEGRAL", item.notified);
        if (!item.notified) {
            // Points under integralRule205 are granted only when an unread notice is opened;
            // marking it read below stops a second grant from this list.
            IntegralService.getInstance().grantIntegral(IntegralService.integralRule205);
        }
        item.notified = true;
        // Redraws only this row so it shows as read.
        adapter.notifyItemChanged(position);
        startActivity(intent);
    }

    @Override
    protected void parseArguments(Bundle args) {

    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onLoadMore() {
        // Skipped while a load-more or refresh request is pending, to avoid fetching a page twice.
        if (loadMode != RefreshMode.LOAD_MORE && loadMode != RefreshMode.REFRESH) {// 上拉更多
            TpNoticeInput params = new TpNoticeInput(TpNoticeInput.NoticeType.NOTICE);
            List<TpNoticeInfo.TpNoticeItem.NoticesBean> items = adapter.getItems();
            if (items.size() > 0) {
                // The last shown notice's id becomes lastid, the paging cursor; with an empty list
                // the request goes out without one.
                params.lastid = items.get(items.size() - 1).id;
            }
            loadMode = RefreshMode.LOAD_MORE;
            footerView.setStatus(LoadMoreFooterView.Status.LOADING);
            loadNotices(params);
        }
    }

    @Override
    public void onRefresh() {// 下拉刷新
        // Refresh is skipped while another refresh or a load-more is pending, and it sends no lastid.
        if (loadMode != RefreshMode.REFRESH && loadMode != RefreshMode.LOAD_MORE) {
            TpNoticeInput params = new TpNoticeInput(TpNoticeInput.NoticeType.NOTICE);
            loadMode = RefreshMode.REFRESH;
            footerView.setStatus(LoadMoreFooterView.Status.GONE);
            loadNotices(params);
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notice;
    }

    @Override
    public void setListeners() {
        initRecyclerView();
        // The first load is a NOTICE request with no lastid; since loadMode is not LOAD_MORE, it
        // replaces the empty list.
        loadNotices(new TpNoticeInput(TpNoticeInput.NoticeType.NOTICE));
    }
}
