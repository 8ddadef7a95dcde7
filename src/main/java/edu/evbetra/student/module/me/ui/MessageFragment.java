/*
 * Lists notices of the MESSAGE type, with pull-to-refresh and load-more paging. loadMode is the
 * only paging state: onRefresh and onLoadMore start a request only from NORMAL and set REFRESH or
 * LOAD_MORE, and both showNotices and the error handler in loadNotices return it to NORMAL.
 * Tapping an item marks it read, both in the list and through NoticeUtils, grants points on the
 * first read, and opens MessageDetailActivity.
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
import edu.evbetra.student.module.me.ui.adapter.MessageAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.IntegralService;
import edu.evbetra.student.utils.NoticeUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener, MessageAdapter.MessageClickListener {

    private IRecyclerView recyclerView;
    /**
     * NORMAL means no request is pending; REFRESH and LOAD_MORE mark which kind is in flight and
     * tell showNotices whether to replace the list or append to it.
     */
    private @RefreshMode int loadMode;
    private MessageAdapter adapter;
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
        // Load-more appends to the current list: 20 items shown plus a page of 20 gives 40, while
        // an empty page keeps the 20 and shows the end footer.
        if (loadMode == RefreshMode.LOAD_MORE) {// 上拉更多
            items.addAll(adapter.getItems());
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
        // A fresh list is built each time and handed to the adapter whole.
        adapter.setItems(items);
    }

    private void initRecyclerView() {
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.rv_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        adapter = new MessageAdapter(null);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // footerView is used by both load handlers and the error path, so initRecyclerView must
        // run before any loadNotices call.
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);

    }

    @Override
    public void onItemClick(int position, TpNoticeInfo.TpNoticeItem.NoticesBean item) {
        NoticeUtils.markNoticeNotified(item.id);
        Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
        intent.putExtra("comment_id", item.rel_id);
        intent.putExtra("notified", item.notified);
        intent.putExtra("message_id", item.id);
        // REPORT_INTEGRAL carries the read state from before this tap, because item.notified is
        // set to true only afterwards; points are granted only when an unread item is tapped.
        intent.putExtra("REPORT_INTEGRAL", item.notified);
        if (!item.notified) {
            IntegralService.getInstance().grantIntegral(IntegralService.integralRule205);
        }
        item.notified = true;
        // Redraws the row so it shows as read without reloading the list.
        adapter.notifyItemChanged(position);
        startActivity(intent);
    }

    @Override
    protected void parseArguments(Bundle args) {
        // loadMode starts as NORMAL, which onLoadMore and onRefresh require before they send
        // anything.
        loadMode = RefreshMode.NORMAL;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onLoadMore() {
        // Ignored while a refresh or load-more request is pending, so the same page is not fetched twice.
        if (loadMode == RefreshMode.NORMAL) {// 上拉更多
            TpNoticeInput params = new TpNoticeInput(TpNoticeInput.NoticeType.MESSAGE);
            List<TpNoticeInfo.TpNoticeItem.NoticesBean> items = adapter.getItems();
            if (items.size() > 0) {
                // The id of the last notice shown is sent as lastid, the paging cursor; with an
                // empty list no lastid is sent.
                params.lastid = items.get(items.size() - 1).id;
            }
            loadMode = RefreshMode.LOAD_MORE;
            footerView.setStatus(LoadMoreFooterView.Status.LOADING);
            loadNotices(params);
        }
    }

    @Override
    public void onRefresh() {// 下拉刷新
        if (loadMode == RefreshMode.NORMAL) {
            TpNoticeInput params = new TpNoticeInput(TpNoticeInput.NoticeType.MESSAGE);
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
        return R.layout.fragment_message;
    }

    @Override
    public void setListeners() {
        initRecyclerView();
        loadNotices(new TpNoticeInput(TpNoticeInput.NoticeType.MESSAGE));
    }
}
