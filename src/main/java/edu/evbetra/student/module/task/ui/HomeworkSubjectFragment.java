/*
 * Shows the homework list for one subject under a header with the subject name, class rank,
 * average ratio, monthly change, a filter control and an unread badge. One SubjectHomeworkInput
 * holds the subject, the paging cursor (lastid) and the filter fields. Refresh, load-more, filter
 * changes and subject switches change it and pass it to loadHomework, and a successful result goes
 * through onHomeworkLoaded. refreshMode records the pending operation, and new refresh or
 * load-more requests are ignored until a response or error sets it back to 0. SubjectManager
 * LiveData and the login update trigger drive subject switches and unread-count updates.
 */
package edu.evbetra.student.module.task.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.library.view.recyclerview.OnRefreshListener;
import edu.evbetra.student.R;
import edu.evbetra.student.AppState;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.entity.SubjectItem;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.main.ui.State;
import edu.evbetra.student.module.me.ui.IntegralActivity;
import edu.evbetra.student.module.me.ui.adapter.HomeworkAdapter;
import edu.evbetra.student.module.task.api.input.ChildRankByGradeInput;
import edu.evbetra.student.module.task.api.input.SubjectHomeworkInput;
import edu.evbetra.student.module.task.api.response.ChildRankByGradeOutput;
import edu.evbetra.student.module.task.api.response.SubjectHomeworkInfo;
import edu.evbetra.student.module.task.entity.HomeworkItem;
import edu.evbetra.student.module.task.ui.adapter.HomeworkPagerAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.DefaultEmptyView;
import edu.evbetra.student.view.HomeworkSearchView;
import edu.evbetra.student.view.dialog.SubjectIndicatorDialog;

import java.util.ArrayList;
import java.util.List;

public class HomeworkSubjectFragment extends BaseFragment implements OnLoadMoreListener,
        OnRefreshListener,
        HomeworkAdapter.OnHomeworkClickListener,
        HomeworkSearchView.FilterCallback {

    // Header views
    private View headerView;
    private SimpleDraweeView subjectImage;
    private TextView nameView, rankView, ratioView, changeView;
    private RelativeLayout aniLayout, hardLayout;
    private SimpleDraweeView aniImage, hardImage;
    private TextView aniTitle, aniSubtitle, hardTitle, hardSubtitle;
    private ImageView scannerIcon;
    private TextView filterText;

    // View components
    private IRecyclerView recyclerView;
    private DefaultEmptyView emptyView;

    // Pop filter home work, show in top of page, click filter icon with filter text
    private HomeworkSearchView filterView;
    private PopupWindow filterPopup;

    // Homework adapter
    private HomeworkAdapter adapter;
    private LoadMoreFooterView footerView;

    // Subject home work data
    private SubjectHomeworkInput homeworkInput;
    /**
     * Subject currently shown; compared with SubjectManager's ids to detect a switch.
     */
    private int subjectId;
    /**
     * 0 when idle, 1 during pull-to-refresh, 2 during load-more; onRefresh and onLoadMore act only
     * at 0, and both the success and error paths of loadHomework return it to 0.
     */
    @RefreshMode
    private int refreshMode;
    /**
     * Set on a homework click and cleared 500 ms later on the main thread, so further taps within
     * that time are ignored.
     */
    private boolean itemClickLocked;

    // Extra info for subject item
    private HomeworkPagerAdapter.OnHasNewListener statusListener;


    /**
     * Clears the paging cursor and both status fields, then maps the single-bit searchType onto
     * one of them. For example, searchType 8 gives finished=2 and deliver_ut=null, and type 1
     * leaves both null. Any other value, including 0 or several bits combined, throws. The method
     * only changes the input; loading is left to the caller.
     */
    private void applySearchFilter(int searchType, int searchCatalog, @NonNull SubjectHomeworkInput result) {
        result.lastid = 0L;
        result.finished = null;
        result.deliver_ut = null;
        result.searchType = searchType;
        result.setSearchCatalog(searchCatalog);

        switch (result.searchType) {
            case 1:
                break;
            case 2:
                result.finished = 0;
                break;
            case 4:
                result.finished = 3;
                break;
            case 8:
                result.finished = 2;
                break;
            case 16:
                result.finished = 1;
                break;
            case 32:
                result.deliver_ut = 4;
                break;
            default:
                throw new RuntimeException("u cannot go here");
        }
    }

    /**
     * For load-more the result is the current adapter items followed by the new page; for any
     * other mode it is the new page alone, which replaces the list.
     */
    private void onHomeworkLoaded(SubjectHomeworkInfo data) {
        List<HomeworkItem> list = new ArrayList<>();
        List<HomeworkItem> dataList = data.retlist;

        if (data.hasnew_list != null && statusListener != null) {
            statusListener.onHasNewChanged(data.hasnew_list);
        }

        // Keep existing items, if operation is load-more
        if (refreshMode == 2) {
            list.addAll(adapter.getItems());
        }

        // Append new data
        boolean isLoadedRecently = AppUtils.isEmpty(dataList);
        if (!isLoadedRecently)
            list.addAll(dataList);

        // Update load more view status
        if (refreshMode == 2) {
            footerView.setStatus(isLoadedRecently ? LoadMoreFooterView.Status.THE_END : LoadMoreFooterView.Status.GONE);
        }

        // Complete previous operation
        if (refreshMode == 1) {
            // Complete swipe refresh
            recyclerView.setRefreshing(false);
        }
        // Reset before the views are updated so the next refresh or load-more is accepted.
        refreshMode = 0;

        // Check empty status
        if (AppUtils.isEmpty(list)) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setRefreshEnabled(false);
            recyclerView.setLoadMoreEnabled(false);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setRefreshEnabled(true);
            recyclerView.setLoadMoreEnabled(true);
        }

        adapter.setItems(list);
    }

    public static Fragment newInstance() {
        return new HomeworkSubjectFragment();
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so the drawable's intrinsic size is set
     * first.
     */
    private void setFilterIcon(int drawableId) {
        Drawable nav_up = getResources().getDrawable(drawableId);
        nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicHeight());
        filterText.setCompoundDrawables(null, null, nav_up, null);
    }

    private void initOtherSubjectButton() {
        headerView.findViewById(R.id.tv_other_subject).setOnClickListener(v -> {
            // The subject picker opens only while the activity exists and is not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                FragmentActivity context = getActivity();
                SubjectIndicatorDialog dialog = new SubjectIndicatorDialog();
                dialog.init(context, context.getSupportFragmentManager(), true);
                dialog.showDialog();
            }
        });
    }

    /**
     * The popup and its search view are built once and reused. Any dismissal resets the arrow and
     * writes the view's current selection into homeworkInput without starting a load.
     */
    private void showFilterPopup() {
        if (filterPopup == null) {
            filterView = new HomeworkSearchView(getActivity());
            filterView.setCallback(this);
            filterPopup = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            filterPopup.setFocusable(true);

            ColorDrawable dw = new ColorDrawable(0x0B000000);
            filterPopup.setBackgroundDrawable(dw);
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setFilterIcon(R.drawable.down_tri);
                    applySearchFilter(filterView.getSearchType(), filterView.getCatalog(), getHomeworkInput());
                }
            });
        }
        AppUtils.showPopupAtLocation(filterPopup, rootView.findViewById(R.id.fl_filter), 0, 0);

        // The view receives catalog and type joined by bitwise OR, with zero replaced by defaults.
        // For example, searchType 0 and catalog 0 become 64 | 1 = 65.
        int searchType = homeworkInput.searchType;
        int catalog = homeworkInput.searchCatalog;
        searchType = searchType == 0 ? 1 : searchType;
        catalog = catalog == 0 ? 64 : catalog;
        filterView.setType(catalog | searchType);
    }

    /**
     * Reacts to the current-subject LiveData and reloads homework and rank only when the id
     * differs from the one shown, so repeated emissions of the same id do nothing. Only the cursor
     * is reset; filter fields are kept.
     */
    private void onSubjectChanged() {
        int subject = SubjectManager.getInstance().getCurrentSubjectId();
        if (subjectId != subject) {
            SubjectManager.getInstance().setCurrentSubjectId(subject);

            subjectId = subject;
            homeworkInput.subjectid = subjectId;
            homeworkInput.lastid = 0L;
            nameView.setText(SubjectManager.getInstance().getCurrentSubjectName());
            loadHomework(homeworkInput);
            loadRank(subjectId);
        }
    }

    private void openPaperList() {
        Intent paperIntent = new Intent(getActivity(), PaperListActivity.class);
        startActivity(paperIntent);
    }

    /**
     * The lock keeps a double tap from opening the same task twice within 500 ms.
     */
    @Override
    public void onHomeworkClick(int position, HomeworkItem item) {
        if (itemClickLocked) {
            return;
        } else {
            itemClickLocked = true;
        }

        TaskInfo task = new TaskInfo();
        task.lessonid = item.task__relatedresourceid;
        task.taskid = item.task_id;
        task.tasktrackid = item.id;
        task.tasktype = item.tasktype;
        task.finished = item.finished();
        task.name = item.resourcename;
        task.taskDesc = item.task__description;
        task.subjectId = subjectId;
        task.task__deliver_ut = item.deliver_ut;
        // pflag carries the homework id so the completion callback below can remove that row.
        task.pflag = item.id;
        task.result_from = item.result_from;

        // Only the first open of an unread item marks it read and recounts the badge; the row is
        // then redrawn as notified.
        if (!item.notified) {
            HomeworkUtils.markTaskRead(task);
            updateUnreadCount(SubjectManager.getInstance().getSubjects(State.HOMEWORK));
        }
        item.notified = true;
        adapter.notifyItemChanged(position);

        // When the task detail reports back, its message is shown as a toast and the adapter drops
        // the row whose id equals pflag.
        HomeworkUtils.openTaskDetail(this.getActivity(), task, (taskInfo, baseResponse) -> {
            ToastUtils.showToast(getActivity().getApplicationContext(), baseResponse.getMsg());
            adapter.removeHomework(taskInfo.pflag);
        });

        AppUtils.runOnMainThreadDelayed(() -> itemClickLocked = false, 500L);
    }

    @Override
    protected void parseArguments(Bundle savedInstanceState) {
        // Builds the single request object used for the fragment's lifetime, with catalog 64 and
        // result_from "app". subjectId is read before the fallback to 1, so a manager id of 0
        // leaves the fragment at 0 while the manager moves to 1.
        homeworkInput = new SubjectHomeworkInput();
        subjectId = SubjectManager.getInstance().getCurrentSubjectId();
        homeworkInput.subjectid = subjectId;
        homeworkInput.setSearchCatalog(64);
        homeworkInput.result_from = "app";
        refreshMode = 0;
        if (SubjectManager.getInstance().getCurrentSubjectId() == 0) {
            SubjectManager.getInstance().setCurrentSubjectId(1);
        }
    }

    /**
     * Every call in this class passes homeworkInput itself, so the first check only rejects inputs
     * built elsewhere for another subject. The subject id is captured per request so a late
     * success for an earlier subject is dropped.
     */
    public void loadHomework(SubjectHomeworkInput input) {
        if (input.subjectid != homeworkInput.subjectid) {
            return;
        }
        final long requestSubjectId = input.subjectid;

        ResponseObserver<SubjectHomeworkInfo> observer = new ResponseObserver.Builder<SubjectHomeworkInfo>()
                .setSuccessCallback(data -> {
                    // A response for a subject that is no longer current is dropped.
                    if (requestSubjectId == homeworkInput.subjectid) {
                        onHomeworkLoaded(data);
                    }
                })
                .setErrorCallback(data -> {
                    // On failure the paging cursor is reset and the footer and refresh spinner are
                    // cleared, whatever subject the request was for.
                    refreshMode = 0;
                    homeworkInput.resetPage();
                    footerView.setStatus(LoadMoreFooterView.Status.GONE);
                    recyclerView.setRefreshing(false);
                })
                .build();

        // The input's fields are sent as a parameter map; the observer receives the result.
        ApiProvider.getTaskApi().fetchSubjectHomework(input.toMap()).subscribe(observer);
    }

    public void setStatusListener(HomeworkPagerAdapter.OnHasNewListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Adds up the positive hasnew values, so 2, 0 and 3 give a badge of 5, and a total of 0 hides
     * it. An empty list leaves the badge as it was.
     */
    public void updateUnreadCount(List<SubjectItem> items) {
        if (!AppUtils.isEmpty(items)) {
            int count = 0;
            for (SubjectItem item : items)
                if (item.hasnew > 0)
                    count += item.hasnew;


            TextView notread = headerView.findViewById(R.id.tv_unread_count);
            notread.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            notread.setText(count + "");
        }
    }

    @Override
    protected void initViews() {
    }

    /**
     * Unlike onSubjectChanged, this always reloads, even for the same subject. It also asks
     * SubjectManager to fetch the subjects' has-new state again.
     */
    protected void switchSubject(int subject) {
        subjectId = subject;
        homeworkInput.subjectid = subjectId;
        homeworkInput.resetPage();
        refreshMode = 0;
        loadHomework(homeworkInput);
        loadRank(subjectId);
        SubjectManager.getInstance().fetchHasNewSubjects();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onRefresh() {
        // Ignored while another load is pending; otherwise restarts from the first page and shows
        // the spinner until the result arrives.
        if (refreshMode == 0) {
            homeworkInput.resetPage();
            refreshMode = 1;
            footerView.setStatus(LoadMoreFooterView.Status.GONE);
            recyclerView.setRefreshing(true);
            loadHomework(homeworkInput);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homework_subject;
    }

    /**
     * Only a success callback is set here. The header name comes from SubjectManager's homework
     * subject, not from the subjectId argument.
     */
    public void loadRank(int subjectId) {
        ResponseObserver<ChildRankByGradeOutput> observer = new ResponseObserver.Builder<ChildRankByGradeOutput>()
                .setSuccessCallback(data -> {
                    if (data.ranking != null) {
                        int subject = SubjectManager.getInstance().getSubjectId(State.HOMEWORK);
                        nameView.setText(SubjectManager.getInstance().getSubjectName((long) subject));

                        int changeNum = data.ranking.month_increase;
                        // A change of 0 shows the zero text without an icon. A change of -3 shows
                        // the decrease text with 3 and a down arrow.
                        if (changeNum == 0) {
                            changeView.setText(R.string.homework_month_increase_0);
                            changeView.setCompoundDrawables(null, null, null, null);
                        } else {
                            int message = changeNum < 0 ? R.string.homework_month_decrease : R.string.homework_month_increase;
                            int resId = changeNum < 0 ? R.drawable.down_arrow : R.drawable.up_arrow;
                            changeView.setText(getString(message, Math.abs(changeNum)));

                            Drawable ico = getResources().getDrawable(resId);
                            // Fixed 32x32 bounds, because setCompoundDrawables draws nothing
                            // without bounds.
                            ico.setBounds(0, 0, 32, 32);
                            changeView.setCompoundDrawables(null, null, ico, null);
                        }

                        // A negative avg_radio replaces rank, ratio and change with "-".
                        if (data.ranking.avg_radio >= 0) {
                            rankView.setText(getString(R.string.class_rank_format, data.ranking.rank + ""));
                            // Adding 0.005 before scaling and truncating rounds to the nearest
                            // percent. For example, 0.456 becomes 46.1, then 46.
                            ratioView.setText(getString(R.string.avg_ratio_format, (int) ((data.ranking.avg_radio + 0.005) * 100) + ""));
                        } else {
                            rankView.setText(getString(R.string.class_rank_format, "-"));
                            ratioView.setText(getString(R.string.avg_ratio_format, "-"));
                            changeView.setText("-");
                        }
                    }
                })
                .build();
        ApiProvider.getTaskApi().getChildRankByGrade(new ChildRankByGradeInput(subjectId).toMap()).subscribe(observer);
    }

    /**
     * Besides listeners, this looks up all views and builds the adapter, so every other method
     * here depends on it having run.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void setListeners() {
        recyclerView = rootView.findViewById(R.id.rv_homework);
        // Inflated with rootView only for layout params and not attached, because the RecyclerView
        // adds it as a header.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.subject_header, (ViewGroup) rootView, false);
        recyclerView.addHeaderView(headerView);

        // Init header title view
        subjectImage = headerView.findViewById(R.id.sdv_subject);
        nameView = headerView.findViewById(R.id.tv_name);
        rankView = headerView.findViewById(R.id.tv_rank);
        ratioView = headerView.findViewById(R.id.tv_ratio);
        changeView = headerView.findViewById(R.id.tv_change);

        aniLayout = headerView.findViewById(R.id.rl_ani);
        aniImage = headerView.findViewById(R.id.sdv_ani);
        aniTitle = headerView.findViewById(R.id.tv_ani_title);
        aniSubtitle = headerView.findViewById(R.id.tv_ani_subtitle);

        hardLayout = headerView.findViewById(R.id.rl_hard);
        hardImage = headerView.findViewById(R.id.sdv_hard);
        hardTitle = headerView.findViewById(R.id.tv_hard_title);
        hardSubtitle = headerView.findViewById(R.id.tv_hard_subtitle);

        scannerIcon = headerView.findViewById(R.id.iv_scanner);
        filterText = headerView.findViewById(R.id.tv_filter);

        emptyView = rootView.findViewById(R.id.dev_no_homework);

        // Init RecyclerView and its adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no items; the first load fills it.
        adapter = new HomeworkAdapter(null);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);

        // The footer is cast so its load status can be set from onHomeworkLoaded, onRefresh and
        // onLoadMore.
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

        nameView.setText(SubjectManager.getInstance().getCurrentSubjectName());

        hardLayout.setOnClickListener(view ->
                startActivity(new Intent(getActivity(), IntegralActivity.class)));
        aniLayout.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), GradeStatisticsActivity.class);
            intent.putExtra("subject_id", subjectId);
            intent.putExtra("subject_name", SubjectManager.getInstance().getCurrentSubjectName());
            startActivity(intent);
        });

        setFilterIcon(R.drawable.down_tri);
        filterText.setOnClickListener(view -> {
            showFilterPopup();
            setFilterIcon(R.drawable.up_tri);
        });
        initOtherSubjectButton();
        scannerIcon.setOnClickListener(v -> startActivity(new Intent(getActivity(), BarcodeActivity.class)));

        ((TextView) rootView.findViewById(R.id.tv_upload_paper)).setOnClickListener(v -> openPaperList());

        // These observers are bound to this fragment's lifecycle, so updates stop when it is
        // destroyed.
        SubjectManager.getInstance().getCurrentSubjectIdLiveData().observe(this, integer ->
                onSubjectChanged());
        SubjectManager.getInstance().getHasNewLiveData().observe(this, newValue -> {
            if (newValue)
                updateUnreadCount(SubjectManager.getInstance().getSubjects(State.HOMEWORK));
        });

        // Initialize unread count of homework subjects
        updateUnreadCount(SubjectManager.getInstance().getSubjects(State.HOMEWORK));

        // Observe login response update trigger
        AppState.getLoginResponse().getUpdateTrigger().observe(this, (data) -> {
            Log.i("====_HomeworkSubject", "setContentView: ");
            // An update of the login response switches to SubjectManager's homework subject and
            // reloads everything.
            switchSubject(SubjectManager.getInstance().getSubjectId(State.HOMEWORK));
        });
    }

    /**
     * refreshMode is left unchanged, so at 0 the result replaces the list. dismiss then runs the
     * popup listener, which applies the same selection to homeworkInput again.
     */
    @Override
    public void onFilterChanged(int filterVal) {
        SubjectHomeworkInput result = getHomeworkInput();
        applySearchFilter(filterView.getSearchType(), filterView.getCatalog(), result);
        loadHomework(result);
        filterText.setText(filterView.getDescription(filterView.getCatalog()));
        filterPopup.dismiss();
        setFilterIcon(R.drawable.down_tri);
    }

    @Override
    public void onLoadMore() {
        if (refreshMode == 0) {
            List<HomeworkItem> data = adapter.getItems();
            if (AppUtils.isEmpty(data)) {
                refreshMode = 0;
                homeworkInput.resetPage();
            } else {
                refreshMode = 2;
                // The cursor is the id of the last shown item; for example, a last item with id
                // 120 requests the page after 120.
                homeworkInput.lastid = data.get(data.size() - 1).id;

                footerView.setStatus(LoadMoreFooterView.Status.LOADING);
                recyclerView.setRefreshing(false);
                loadHomework(homeworkInput);
            }
        }
    }

    public SubjectHomeworkInput getHomeworkInput() {
        return homeworkInput;
    }

    /**
     * Reloads when the cursor is 0 (first page or reset) or the homework subject has changed, so
     * returning to a list still on its first page always reloads it.
     */
    @Override
    public void onResume() {
        super.onResume();
        int subjectId = SubjectManager.getInstance().getSubjectId(State.HOMEWORK);
        if (homeworkInput.lastid == 0 || subjectId != this.subjectId) {
            switchSubject(subjectId);
        }
    }
}
