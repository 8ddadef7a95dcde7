/*
 * Lists notices in a paged list whose header holds three summary rows: comment messages, class
 * notices and the weekly report. Each row shows its latest content, publish time and an unread
 * badge. Pull-to-refresh and load-more share one request object whose lastid is the paging cursor.
 * refreshMode lets only one request run at a time and is reset after each response or error.
 * Tapping an item marks it read and, by rel_type, opens a homework task or the coupon screen. The
 * header rows open the fragment host or the weekly report screen.
 */
package edu.evbetra.student.module.me.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.library.view.recyclerview.OnRefreshListener;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.entity.DateTime;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.TpNoticeInput;
import edu.evbetra.student.module.me.api.response.TpNoticeInfo;
import edu.evbetra.student.module.me.api.response.UnReadNoticeCountInfo;
import edu.evbetra.student.module.me.ui.adapter.CompactNoticeAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.IntegralService;
import edu.evbetra.student.utils.NoticeUtils;
import edu.evbetra.student.utils.ResponseObserver;

import java.util.List;

public class NoticeMessageActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener, CompactNoticeAdapter.CompactNoticeClickListener {
    private ImageView backButton;
    private TextView titleText;
    private TextView noticeContentText;
    private TextView noticeCountText;
    private ImageView noticeIcon;
    private TextView noticeLabel;
    private RelativeLayout noticeLayout;
    private TextView noticeTimeText;
    private TextView messageContentText;
    private ImageView messageIcon;
    private RelativeLayout messageLayout;
    private TextView messageLabel;
    private TextView messageTimeText;
    private TextView messageCountText;
    private TextView weekContentText;
    private TextView weekCountText;
    private TextView weekTimeText;
    private RelativeLayout weekLayout;
    private CompactNoticeAdapter noticeAdapter;
    private IRecyclerView noticeList;
    private LoadMoreFooterView loadMoreFooter;
    /**
     * Reused for every page: lastid is 0 for the first page and otherwise the id of the last item
     * shown.
     */
    private TpNoticeInput noticeInput;
    //0 空闲, 1 下拉刷新, 2 加载更多
    @RefreshMode
    private int refreshMode;

    /**
     * Success goes to showNotices. An error clears the spinner, hides the footer and returns
     * refreshMode to NORMAL, so the next refresh or load-more is not blocked.
     */
    private void fetchNotices(TpNoticeInput input) {
        ApiProvider.getMeApi().fetchTpNoticeList(input.toMap())
                .subscribe(ResponseObserver.subscribeWithError((TpNoticeInfo info) -> {
                    showNotices(info);
                }, e -> {
                    noticeList.setRefreshing(false);
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                    refreshMode = RefreshMode.NORMAL;
                }));
    }

    private void showNotices(TpNoticeInfo result) {
        // updateRecyclerList receives the current mode along with the page. The mode is reset
        // afterwards so that the next gesture is accepted.
        AppUtils.updateRecyclerList(noticeList, noticeAdapter, result.data.notices, loadMoreFooter, refreshMode);
        refreshMode = RefreshMode.NORMAL;

        // new_notice fills the comment-message row and teacher_notice the class-notice row. A
        // missing entry leaves that row's previous text.
        TpNoticeInfo.TpNoticeItem.NoticesBean notice = result.new_notice;
        if (notice != null) {
            messageContentText.setText(notice.getText());
            // The displayed time keeps month, day, hour and minute and drops the year.
            DateTime dateTime = AppUtils.parseDateTimeWithMillis(notice.createtime);
            String publishTime = getString(R.string.publish_time_new,
                    dateTime.month, dateTime.day, dateTime.hour, dateTime.minute);
            messageTimeText.setText(publishTime);
        }

        notice = result.teacher_notice;
        if (notice != null) {
            noticeContentText.setText(notice.getText());
            DateTime dateTime = AppUtils.parseDateTimeWithMillis(notice.createtime);
            String publishTime = getString(R.string.publish_time_new,
                    dateTime.month, dateTime.day, dateTime.hour, dateTime.minute);
            noticeTimeText.setText(publishTime);
        }

        TpNoticeInfo.WeekReport report = result.week_report;
        // The weekly report row is filled only when the logged-in user has a class, per isNoClass.
        if (report != null && !AppState.getLoginResponse().isNoClass()) {
            weekContentText.setText(report.content);
            DateTime dateTime = AppUtils.parseDateTimeWithMillis(report.createtime);
            String publishTime = getString(R.string.publish_time_new, dateTime.month, dateTime.day, dateTime.hour, dateTime.minute);
            weekTimeText.setText(publishTime);
        }
    }

    private void showUnreadCounts(UnReadNoticeCountInfo result) {
        // Counts are applied only when handleResponseCode returns false and retcode is 0. Each
        // badge shows its number and is hidden at 0.
        if (!AppUtils.handleResponseCode(getApplicationContext(), result) && result.retcode == 0) {
            noticeCountText.setText("" + result.data.teacher_notice);
            noticeCountText.setVisibility(result.data.teacher_notice ==  0? View.GONE: View.VISIBLE);
            messageCountText.setText("" + result.data.news_notice);
            messageCountText.setVisibility(result.data.news_notice ==  0? View.GONE: View.VISIBLE);
            weekCountText.setText("" + result.data.report_notice);
            weekCountText.setVisibility(result.data.report_notice ==  0? View.GONE: View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_message;
    }

    @Override
    public void onItemClick(int index, TpNoticeInfo.TpNoticeItem.NoticesBean notice) {
        // markNoticeNotified runs on every click. The integral grant, the unread decrement and the
        // redraw run only while notified is false, and it is set true here, so a second tap on the
        // same item does not decrement again.
        NoticeUtils.markNoticeNotified(notice.id);
        if (!notice.notified) {
            IntegralService.getInstance().grantIntegral(IntegralService.integralRule205);
            UnreadCountHolder.getInstance().addCount(-1);
            notice.notified = true;
            noticeAdapter.notifyItemChanged(index);
        }

        // rel_type 2 is a homework task: rel_id 0 shows a toast instead of opening it. rel_type 3
        // opens coupons. Any other type is only marked read.
        if (notice.rel_type == 2) {
            if (notice.rel_id == 0) {
                ToastUtils.showToast(getApplicationContext(), R.string.homework_revoke);
            } else {
                TaskInfo taskInfo = new TaskInfo();
                taskInfo.taskid = notice.rel_id;
                HomeworkUtils.openTask(this, taskInfo);
            }
        } else if (notice.rel_type == 3) {
            CouponActivity.start(getHostActivity());
        }
    }

    /**
     * Opens the fragment host: true shows class notices, false shows comment messages.
     */
    public void openNoticeFragment(boolean isNotice) {
        Intent intent = new Intent(this, NoticeMessageFragmnetActivity.class);
        intent.putExtra("isNotice", isNotice);
        startActivity(intent);
    }


    @Override
    public void onRefresh() {
        // Ignored while another request is running. Resets the cursor to 0 and hides the footer
        // before loading the first page.
        if (refreshMode == RefreshMode.NORMAL) {
            refreshMode = RefreshMode.REFRESH;
            noticeInput.lastid = 0L;
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
            noticeList.setRefreshing(true);
            fetchNotices(noticeInput);
        }
    }

    @Override
    protected void initListeners() {
        backButton = (ImageView) findViewById(R.id.student_title_back_img);
        titleText = (TextView) findViewById(R.id.student_title_content);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText(getString(R.string.message));
    }

    @Override
    protected void loadData() {
        noticeList = (IRecyclerView) findViewById(R.id.rv_notice);

        // The header is inflated without a parent and added to the list, so the summary rows are
        // looked up in the header rather than in the activity.
        View header = LayoutInflater.from(this).inflate(R.layout.notice_header, null, false);
        noticeList.addHeaderView(header);
        noticeList.setOnLoadMoreListener(this);
        noticeList.setOnRefreshListener(this);
        loadMoreFooter = (LoadMoreFooterView) noticeList.getLoadMoreFooterView();

        noticeList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data until the first response arrives.
        noticeAdapter = new CompactNoticeAdapter(null);
        noticeAdapter.setListener(this);
        noticeList.setAdapter(noticeAdapter);

        backButton = (ImageView) findViewById(R.id.student_title_back_img);
        titleText = (TextView) findViewById(R.id.student_title_content);
        messageTimeText = (TextView) header.findViewById(R.id.tv_messageTime);
        noticeLayout = (RelativeLayout) header.findViewById(R.id.view_notice);
        noticeIcon = (ImageView) header.findViewById(R.id.iv_notice);
        noticeLabel = (TextView) header.findViewById(R.id.tv_notice);
        noticeCountText = (TextView) header.findViewById(R.id.tv_notice_count);
        noticeContentText = (TextView) header.findViewById(R.id.tv_noticeContent);
        noticeTimeText = (TextView) header.findViewById(R.id.tv_noticeTime);
        messageLayout = (RelativeLayout) header.findViewById(R.id.view_message);
        messageIcon = (ImageView) header.findViewById(R.id.iv_message);
        messageLabel = (TextView) header.findViewById(R.id.tv_message);
        messageCountText = (TextView)header.findViewById(R.id.tv_message_count);
        messageContentText = (TextView) header.findViewById(R.id.tv_messageContent);
        weekContentText = (TextView) header.findViewById(R.id.tv_weekContent);
        weekTimeText = (TextView) header.findViewById(R.id.tv_weekTime);
        weekLayout = (RelativeLayout) header.findViewById(R.id.view_week);
        weekCountText = (TextView) header.findViewById(R.id.tv_week_count);

        messageLayout.setOnClickListener(v -> openNoticeFragment(false));
        noticeLayout.setOnClickListener(v -> openNoticeFragment(true));
        weekLayout.setOnClickListener(v -> startActivity(new Intent(this, WeeklyReportActivity.class)));

        // Loads the first page with the cursor at its initial value.
        fetchNotices(noticeInput);
    }

    @Override
    protected void initViews() {
        noticeInput = new TpNoticeInput(2, 2);
    }

    @Override
    public void onLoadMore() {
        // Runs only when idle. The cursor becomes the id of the last item, so a last item with id
        // 120 sets lastid to 120. With an empty list, lastid keeps its previous value.
        if (refreshMode == RefreshMode.NORMAL) {
            refreshMode = RefreshMode.LOAD_MORE;
            List<TpNoticeInfo.TpNoticeItem.NoticesBean> notices = noticeAdapter.getItems();
            if (notices.size() > 0) {
                noticeInput.lastid = notices.get(notices.size() - 1).id;
            }
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
            noticeList.setRefreshing(false);
            fetchNotices(noticeInput);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the badges on every resume, so the counts reflect notices read on other screens.
        NoticeUtils.fetchUnreadCount(info -> showUnreadCounts(info));
    }

}
