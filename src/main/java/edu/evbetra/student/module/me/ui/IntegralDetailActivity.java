/*
 * Shows a paged list of point records fetched from the me API, split across two tabs. Every load
 * goes through requestRecords, which writes the active tab onto one shared request object and
 * passes the reply, together with refreshMode, to AppUtils.updateRecyclerList. refreshMode works
 * as a guard: pull-to-refresh and load-more start only while it is NORMAL, and both the success
 * and error paths set it back to NORMAL. Tab switches and refreshes reset the request's lastid to
 * 0, while load-more takes lastid from the adapter.
 */
package edu.evbetra.student.module.me.ui;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.library.view.recyclerview.OnRefreshListener;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.IntegralRecordListInput;
import edu.evbetra.student.module.me.api.response.IntegralRecordListOutput;
import edu.evbetra.student.module.me.ui.adapter.IntegralRecordAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.DividerItemDecoration;

/**
 * Description: 积分详情
 */

public class IntegralDetailActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener {

    private RelativeLayout titleLayout;
    private TextView leftTab;
    private TextView rightTab;
    private ImageView backImage;
    private IRecyclerView recordList;
    private IntegralRecordAdapter adapter;
    private LoadMoreFooterView footerView;
    /**
     * One request object serves every page and both tabs; only lastid and the parent flag change
     * between calls.
     */
    private IntegralRecordListInput request;
    /**
     * Tells updateRecyclerList whether a reply replaces the list or extends it, and blocks a
     * refresh or load-more from starting while another one is running.
     */
    @RefreshMode
    private int refreshMode;
    /**
     * True while the left tab is active; it is copied into the request as the parent flag on each
     * fetch.
     */
    private boolean leftSelected;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_integral_detail;
    }

    /**
     * The parent flag is set here, just before each call, so the tab that is active when the
     * request is sent decides the query. On failure the spinner is stopped, the footer hidden and
     * the mode returned to NORMAL, so the next refresh or load-more is not blocked.
     */
    private void requestRecords(IntegralRecordListInput request) {
        request.setParent(leftSelected);
        ApiProvider.getMeApi().integralRecordList(request.toMap())
                .subscribe(ResponseObserver.subscribeWithError((IntegralRecordListOutput integralRecordListOutput) -> {
                    showRecords(integralRecordListOutput);
                }, e -> {
                    recordList.setRefreshing(false);
                    footerView.setStatus(LoadMoreFooterView.Status.GONE);
                    refreshMode = RefreshMode.NORMAL;
                }));
    }

    private void showRecords(IntegralRecordListOutput output) {
        // The current mode is passed through so the helper can decide how records_list is merged
        // into the adapter. The mode is reset only after that merge.
        AppUtils.updateRecyclerList(recordList,adapter,output.records_list,footerView,refreshMode);
        refreshMode = RefreshMode.NORMAL;
    }

    /**
     * Wires the two tab buttons. Switching to the other tab restarts paging
     * at lastid 0 and hides the footer. Tapping the tab that is already active does nothing.
     */
    private void initTabs() {
        leftTab = (TextView) findViewById(R.id.tv_left);
        rightTab = (TextView) findViewById(R.id.tv_right);
        leftTab.setOnClickListener(v -> {
            if (!leftTab.isActivated()) {
                request.lastid = 0;
                footerView.setStatus(LoadMoreFooterView.Status.GONE);
                // Marks the tapped tab as activated, which is the state the isActivated check
                // above reads on the next tap.
                highlightTab(leftTab, rightTab);
                leftSelected = true;
                requestRecords(request);
            }
        });
        rightTab.setOnClickListener(v -> {
            if (!rightTab.isActivated()) {
                request.lastid = 0;
                footerView.setStatus(LoadMoreFooterView.Status.GONE);
                highlightTab(rightTab, leftTab);
                leftSelected = false;
                requestRecords(request);
            }
        });

    }

    @Override
    public void onRefresh() {
        // Ignored while a load-more or another refresh is running, so these paths never send
        // overlapping requests.
        if (refreshMode == RefreshMode.NORMAL) {
            refreshMode = RefreshMode.REFRESH;
            request.lastid = 0;
            footerView.setStatus(LoadMoreFooterView.Status.GONE);
            recordList.setRefreshing(true);
            requestRecords(request);
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.student_title_layout);
        leftTab = (TextView) findViewById(R.id.tv_left);
        rightTab = (TextView) findViewById(R.id.tv_right);
        backImage = (ImageView) findViewById(R.id.student_title_back_img);
        recordList = (IRecyclerView) findViewById(R.id.rv_records);
        recordList.setOnLoadMoreListener(this);
        recordList.setOnRefreshListener(this);
        // The footer belongs to the list; its status moves between GONE and LOADING around each
        // fetch.
        footerView = (LoadMoreFooterView) recordList.getLoadMoreFooterView();

        recordList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recordList.addItemDecoration(divider);
        // The adapter starts with no items; the first reply fills it through updateRecyclerList.
        adapter = new IntegralRecordAdapter(null);
        recordList.setAdapter(adapter);
        // Reads request, so initData must already have run. The first fetch is for the left tab
        // because initData set leftSelected to true.
        requestRecords(request);
        initTabs();
        // Marks the left tab as active at start, so taps on it are ignored until the right tab has
        // been picked.
        highlightTab(leftTab, rightTab);
    }

    @Override
    protected void initData() {
        leftSelected = true;
        request = new IntegralRecordListInput();
    }

    @Override
    public void onLoadMore() {
        if (refreshMode == RefreshMode.NORMAL) {
            refreshMode = RefreshMode.LOAD_MORE;
            // The next-page cursor is taken from the adapter through getLastRecordId().
            request.lastid = adapter.getLastRecordId();
            footerView.setStatus(LoadMoreFooterView.Status.LOADING);
            // Keeps the pull spinner off while the footer shows the loading state.
            recordList.setRefreshing(false);
            requestRecords(request);
        }
    }
    /**
     * Raises the chosen tab to elevation 100 and drops the other to 0, and flips the activated
     * state that the tab click handlers check.
     */
    private void highlightTab(View tab, View normalTab) {
        ViewCompat.setElevation(tab,100);
        ViewCompat.setElevation(normalTab,0);
        ViewCompat.setActivated(tab,true);
        ViewCompat.setActivated(normalTab,false);
    }
}
