/*
 * Lists shared lessons for one subject in a two-column grid with paging, pull-to-refresh, sort
 * tabs, a chapter filter and a text search that opens another screen. lessonInput holds the
 * request (subject, stored grade, volume and version ids, order type and page), and every load
 * goes through presenter.search, whose onSuccess and onError callbacks merge or reset results.
 * loadState blocks overlapping refresh and load-more requests and decides whether a response
 * replaces or extends the list. setListeners must run before onResume, because it creates the
 * presenter, views and adapter that later calls use.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.library.view.recyclerview.OnRefreshListener;
import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.api.SharedLessonSearcher;
import edu.evbetra.student.module.knowledge.api.input.MaxWatchcountSharedLessonInput;
import edu.evbetra.student.module.knowledge.api.input.SearchSharedLessonInput;
import edu.evbetra.student.module.knowledge.api.response.SearchSharedLessonOutput;
import edu.evbetra.student.module.knowledge.ui.ChapterSelectActivity;
import edu.evbetra.student.module.knowledge.ui.LessonSearchActivity;
import edu.evbetra.student.module.main.api.input.BaseInput;
import edu.evbetra.student.module.task.ui.OneLessonDetailActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.SortTabViews;

import java.util.ArrayList;

/**
 * Subject shared lesson list fragment.
 */
public class SubjectShareFragment extends SharedTeacherListFragment implements
        AppBarLayout.OnOffsetChangedListener,
        View.OnClickListener,
        OnLoadMoreListener,
        OnRefreshListener,
        SharedLessonSearcher.SearchListener,
        LessonAdapter.OnLessonClickListener {

    /**
     * Total collapse distance of the app bar, cached once non-zero; used to allow pull-to-refresh
     * only when the bar is fully expanded.
     */
    private int scrollRange;

    private EditText searchInput;
    private ImageView searchButton;

    private IRecyclerView lessonList;

    private LessonAdapter lessonAdapter;

    private SearchSharedLessonInput lessonInput;

    private SharedLessonSearcher presenter;

    // 0: idle, 1: refreshing, 2: loading more
    private @RefreshMode
    int loadState;

    private LoadMoreFooterView footerView;

    private SortTabViews tabController;
    private AppBarLayout appBar;

    /**
     * Copies the grade, volume and version ids stored for this subject into the request, so a
     * choice saved elsewhere applies on the next resume.
     */
    private void applySubjectIds(SearchSharedLessonInput lessonInput) {
        String gradeId = HomeworkUtils.getStoredString(
                getActivity().getApplicationContext(), subject.subjectId, "GRADE_ID");
        String vol = HomeworkUtils.getStoredString(
                getActivity().getApplicationContext(), subject.subjectId, "VOL_ID");
        String version = HomeworkUtils.getStoredString(
                getActivity().getApplicationContext(), subject.subjectId, "VERSION_ID");

        lessonInput.setId("GRADLE_ID", gradeId);
        lessonInput.setId("VER_Id", version);
        lessonInput.setId("VOL_ID", vol);
    }

    /**
     * Changing the order always sends a new search; callers reset the page first when the list
     * should start over.
     */
    private void setOrderType(String orderType) {
        lessonInput.order_type = orderType;
        presenter.search(lessonInput);
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);

        // Starts idle so the first refresh or load-more is accepted.
        loadState = RefreshMode.NORMAL;
    }

    private void setupLessons() {
        Log.i("====_Subject", "setupLessons() called");
        // The grid and adapter are built only once; later calls keep the existing adapter and its
        // items. The adapter starts with null items and layout type 0.
        if (lessonAdapter == null) {
            Log.i("====_Subject", "init lessons");
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            lessonList.setLayoutManager(layoutManager);
            lessonAdapter = new LessonAdapter(null, 0);
            lessonAdapter.setOnLessonClickListener(SubjectShareFragment.this);
            lessonList.setAdapter(lessonAdapter);
            footerView = (LoadMoreFooterView) lessonList.getLoadMoreFooterView();

        }
    }

    private void openChapterSelect() {
        Intent intent = new Intent(getActivity(), ChapterSelectActivity.class);
        // The current request is sent along, and the edited one comes back in onActivityResult.
        intent.putExtra("FORWARD_DATA", lessonInput);
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
    }

    private void searchLessons() {
        String content = searchInput.getText().toString();
        // Empty text only shows a toast. Otherwise the search runs in LessonSearchActivity with
        // the subject and current request, not in this list.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(getActivity(), R.string.search_text_cannot_be_empty);

        } else {
            Intent intent = new Intent(getActivity(), LessonSearchActivity.class);
            intent.putExtra("SEARCH_KEY", content);
            intent.putExtra("subject", subject);
            intent.putExtra("FORWARD_DATA", lessonInput);
            startActivity(intent);
        }
    }

    private void prepareInput() {
        // The request is created on first use and then reused, so page and order carry over, while
        // the stored ids are reapplied every time.
        if (lessonInput == null) {
            lessonInput = new SearchSharedLessonInput();
            lessonInput.subjectid = subject.subjectId;
        }
        applySubjectIds(lessonInput);
    }


    @Override
    protected BaseInput createRequest() {
        MaxWatchcountSharedLessonInput lessonInput = new MaxWatchcountSharedLessonInput();
        lessonInput.subject_id = subject.subjectId;
        return lessonInput;
    }

    @Override
    protected boolean shouldRefreshData() {
        return false;
    }


    private static final int ACTIVITY_REQUEST_CODE = 19898;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // The returned request replaces the current one and is reloaded from its first page
            // with its own order type.
            lessonInput = (SearchSharedLessonInput) intent.getSerializableExtra("FORWARD_DATA");
            lessonInput.resetPage();
            setOrderType(lessonInput.order_type);
        }
    }

    @Override
    public void onSuccess(SearchSharedLessonOutput response) {
        ArrayList<SearchSharedLessonOutput.Lesson> lessons = new ArrayList<>();

        // Load-more appends to what the adapter already holds and marks the end when the page
        // comes back empty. A refresh or the resume load replaces the list. In both cases the
        // state returns to idle.
        if (loadState == RefreshMode.LOAD_MORE) {
            lessons.addAll(lessonAdapter.getItems());

            if (AppUtils.isEmpty(response.lesson_list)) {
                footerView.setStatus(LoadMoreFooterView.Status.THE_END);
            } else {
                footerView.setStatus(LoadMoreFooterView.Status.GONE);
                lessons.addAll(response.lesson_list);
            }

        } else {
            lessonList.setRefreshing(false);
            lessons.addAll(response.lesson_list);
        }

        loadState = RefreshMode.NORMAL;
        lessonAdapter.setItems(lessons);
    }


    /**
     * Used on error: stop the spinner, hide the footer, step a failed load-more back to the last
     * page shown or else restart from page 1, and go back to idle so refresh and load-more are
     * accepted again.
     */
    public void resetLoadState() {
        lessonList.setRefreshing(false);
        footerView.setStatus(LoadMoreFooterView.Status.GONE);
        if (loadState == RefreshMode.LOAD_MORE) {
            lessonInput.previousPage();
        } else {
            lessonInput.resetPage();
        }
        loadState = RefreshMode.NORMAL;
    }

    @Override
    public void onError(Throwable e) {
        resetLoadState();
    }


    @Override
    public void onClick(View view) {

        // Both sort tabs update the tab highlight, restart paging and search with the new order.
        switch (view.getId()) {
            case R.id.iv_search:
                searchLessons();
                break;

            case R.id.ll_watch_count:
                tabController.setSortType("watchcount");
                lessonInput.resetPage();
                setOrderType("watchcount");
                break;

            case R.id.ll_search:
                openChapterSelect();
                break;

            case R.id.ll_publish_time:
                tabController.setSortType("create_time");
                lessonInput.resetPage();
                setOrderType("create_time");
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_subject_share;
    }

    @Override
    public void setListeners() {
        super.setListeners();
        presenter = new SharedLessonSearcher(this);

        tabController = new SortTabViews(rootView.findViewById(R.id.rl_search_bar), this);

        lessonList = (IRecyclerView) rootView.findViewById(R.id.rv_lesson);
        appBar = (AppBarLayout) rootView.findViewById(R.id.abl);
        appBar.addOnOffsetChangedListener(this);
        lessonList.setOnLoadMoreListener(this);
        lessonList.setOnRefreshListener(this);

        searchInput = (EditText) rootView.findViewById(R.id.et_search);
        searchButton = (ImageView) rootView.findViewById(R.id.iv_search);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Handles both the keyboard search action and a hardware Enter key; returning
                // false lets default editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    searchLessons();
                }
                return false;
            }
        });
        searchButton.setOnClickListener(this);

        setupLessons();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (scrollRange == 0) {
            scrollRange = appBarLayout.getTotalScrollRange();
        }

        if (scrollRange == 0) {
            return;
        }

        // Percent collapsed: offset -50 with range 200 gives 25, which disables refresh; only 0
        // keeps it enabled.
        int percent = (Math.abs(verticalOffset) * 100) / scrollRange;

        lessonList.setRefreshEnabled(percent == 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reapplies the stored ids and reloads page 1. loadState stays idle, so the
        // response replaces the list.
        prepareInput();
        lessonInput.resetPage();
        presenter.search(lessonInput);

    }

    @Override
    public void onLoadMore() {
        // Ignored unless idle, so these paths never overlap. The page advances before the request,
        // and resetLoadState steps it back on error.
        if (loadState == RefreshMode.NORMAL) {
            loadState = RefreshMode.LOAD_MORE;
            lessonInput.nextPage();
            footerView.setStatus(LoadMoreFooterView.Status.LOADING);
            presenter.search(lessonInput);
        }
    }

    @Override
    public void onRefresh() {
        // Same guard as onLoadMore; hides the footer and restarts at page 1.
        if (loadState == RefreshMode.NORMAL) {
            loadState = RefreshMode.REFRESH;
            footerView.setStatus(LoadMoreFooterView.Status.GONE);
            lessonInput.resetPage();
            presenter.search(lessonInput);
        }
    }

    @Override
    public void onLessonClick(SearchSharedLessonOutput.Lesson lesson) {
        Intent intent = new Intent(getActivity(), OneLessonDetailActivity.class);
        // The lesson is tagged with this subject's id before it goes to the detail screen.
        lesson.subjectId = subject.subjectId;
        intent.putExtra("FORWARD_DATA", lesson);
        startActivity(intent);
    }

}
