/*
 * Lists the student's finished orders page by page, with pull-to-refresh and load-more. Both paths
 * set requestInput.lastid and call loadOrders: a refresh uses 0, and load-more uses the id of the
 * last order shown. refreshState records which kind of request is running, so a second refresh or
 * load-more is ignored until the response or error resets it. refreshState is also passed with
 * each page to AppUtils.updateRecyclerList.
 */
package edu.evbetra.student.module.me.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.FetchFinishedOrderInput;
import edu.evbetra.student.module.me.api.response.OrderListInfo;
import edu.evbetra.student.module.me.ui.adapter.OrderListAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.DividerDecoration;

import java.util.List;

/**
 * 已完成订单
 */

public class StudentFinishedOrderActivity extends BaseActivity {
    private IRecyclerView orderListView;
    private LoadMoreFooterView loadMoreFooter;
    private OrderListAdapter orderAdapter;
    private FetchFinishedOrderInput requestInput;
    // 0：空闲，1：刷新中，2：加载更多中
    @RefreshMode
    private int refreshState;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_finished_order_list;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(view -> finish());
        ((TextView)findViewById(R.id.student_title_content)).setText(R.string.student_order_text);
    }

    @Override
    protected void loadData() {
        orderListView = (IRecyclerView) findViewById(R.id.order_list_view);

        orderAdapter = new OrderListAdapter(null, null);
        orderListView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        DividerDecoration divider = new DividerDecoration(getHostActivity());
        divider.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_dp_10));
        orderListView.addItemDecoration(divider);
        loadMoreFooter = (LoadMoreFooterView) orderListView.getLoadMoreFooterView();
        orderListView.setRefreshEnabled(true);
        // Example: if the last order shown has id 57, lastid becomes 57. An empty list sends 0,
        // the same as a refresh.
        orderListView.setOnLoadMoreListener(() -> {
            if(refreshState != RefreshMode.NORMAL) {
                return;
            }

            refreshState = RefreshMode.LOAD_MORE;
            List<OrderListInfo.Item> orders = orderAdapter.getItems();
            requestInput.lastid = orders.size() == 0 ? 0L : orders.get(orders.size() - 1).id;
            loadOrders();
        });
        // Only refresh is enabled at this point; load-more starts disabled.
        orderListView.setLoadMoreEnabled(false);
        orderListView.setOnRefreshListener(() -> {
            if(refreshState != RefreshMode.NORMAL)
                return;

            refreshState = RefreshMode.REFRESH;
            requestInput.lastid = 0L;
            loadOrders();
        });
        orderListView.setAdapter(orderAdapter);
        // First page: refreshState still holds the int default 0 and lastid is 0.
        loadOrders();
    }

    private void loadOrders() {
        ApiProvider.getMeApi().fetchFinishedOrder(requestInput.toMap())
                .subscribe(ResponseObserver.subscribeWithError((OrderListInfo response) -> {
                    // refreshState is passed before it is reset to 0. It is also reset when the
                    // request fails.
                    AppUtils.updateRecyclerList(orderListView, orderAdapter, response.orders, loadMoreFooter, refreshState);
                    refreshState = RefreshMode.NORMAL;
                }, e -> {
                    // setRefreshing(false) stops the pull-to-refresh indicator, which would
                    // otherwise keep spinning after a failure.
                    refreshState = RefreshMode.NORMAL;
                    orderListView.setRefreshing(false);
                }));
    }

    /**
     * requestInput is created here because loadData and both listeners write lastid into it, so it
     * must exist before loadData runs.
     */
    @Override
    protected void initViews() {
        requestInput = new FetchFinishedOrderInput();
        requestInput.lastid = 0L;
    }
}
