/*
 * Shows a two-column, paged list of shared lessons that match a search key within one subject,
 * with results fetched by SharedLessonSearcher. A single SearchSharedLessonInput taken from the
 * starting intent is changed in place by every action (first load, pull-to-refresh, load-more, the
 * two sort tabs and the chapter-picker result), and the action then calls search again with it.
 * loadMode records which kind of request is in flight. onSuccess reads it to decide whether to
 * replace or append the list, and onError reads it to decide how far to rewind paging.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.library.view.recyclerview.OnRefreshListener;
import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.api.SharedLessonSearcher;
import edu.evbetra.student.module.knowledge.api.input.SearchSharedLessonInput;
import edu.evbetra.student.module.knowledge.api.response.SearchSharedLessonOutput;
import edu.evbetra.student.module.knowledge.entity.Subjects;
import edu.evbetra.student.module.knowledge.ui.adapter.LessonAdapter;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.ui.OneLessonDetailActivity;
import edu.evbetra.student.utils.SortTabViews;
import edu.evbetra.student.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索云酱视频，返回结果列表
 *
 */
public class LessonSearchActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener,
        OnLoadMoreListener, SharedLessonSearcher.SearchListener, LessonAdapter.OnLessonClickListener {

    private IRecyclerView recyclerView;
    private SharedLessonSearcher lessonSearcher;
    private String mSearchKey;
    private LessonAdapter mLessonAdapter;
    private SearchSharedLessonInput mSearchSharedLessonInput;
    private Subjects.Subject subject;
    private LoadMoreFooterView loadMoreFooter;
    private SortTabViews searchBar;
    // 0: 普通加载, 1: 下拉刷新, 2: 加载更多
    @RefreshMode private int loadMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_search;
    }

    @Override
    protected void initListeners() {
        // The title shows mSearchKey, which is only set in initViews.
        findViewById(R.id.student_title_back_img).setOnClickListener(this);
        ((TextView) findViewById(R.id.student_title_content)).setText(mSearchKey);
    }

    @Override
    protected void loadData() {
        recyclerView = (IRecyclerView)findViewById(R.id.rv_lesson);
        searchBar = new SortTabViews(findViewById(R.id.rl_search_bar), this);

        findViewById(R.id.ll_search).setOnClickListener(this);
        // This issues the first search while loadMode still holds its default 0, so onSuccess
        // treats it as a normal load that replaces the list.
        initRecyclerView();
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
    }

    @Override
    protected void initViews() {
        lessonSearcher = new SharedLessonSearcher(this);
        Intent intent = getIntent();
        // The intent must carry "subject" and "FORWARD_DATA" extras, because both are dereferenced
        // below without a null check.
        mSearchKey = intent.getStringExtra("SEARCH_KEY");
        subject = (Subjects.Subject) intent.getSerializableExtra("subject");
        mSearchSharedLessonInput = (SearchSharedLessonInput) intent.getSerializableExtra("FORWARD_DATA");
        // Resetting here makes the first request ask for the first page, whatever page the
        // forwarded input carried.
        mSearchSharedLessonInput.resetPage();
        mSearchSharedLessonInput.subjectid = subject.subjectId;
        mSearchSharedLessonInput.search_key = mSearchKey;
        // The default order matches the ll_watch_count sort tab.
        mSearchSharedLessonInput.order_type = "watchcount";
        mSearchSharedLessonInput.search_type = "search_key";
    }

    /**
     * Runs on request failure. It clears the refresh spinner and footer. A failed load-more steps
     * back to the last page shown, so the next load-more asks for the same page again; any other
     * failure rewinds paging to the first page.
     */
    public void resetLoadState() {
        recyclerView.setRefreshing(false);
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        if (loadMode == RefreshMode.LOAD_MORE) {
            mSearchSharedLessonInput.previousPage();
        } else {
            mSearchSharedLessonInput.resetPage();
        }
    }

    @Override
    public void onLoadMore() {
        // The mode is set before the request so that onSuccess appends instead of replacing.
        loadMode = RefreshMode.LOAD_MORE;
        // The page is advanced before the request is sent. If the request fails, resetLoadState
        // steps it back.
        mSearchSharedLessonInput.nextPage();
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
        lessonSearcher.search(mSearchSharedLessonInput);
    }

    private void initRecyclerView() {
        // Two lessons are shown per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no items, and onSuccess fills it later.
        mLessonAdapter = new LessonAdapter(null, 0);
        mLessonAdapter.setOnLessonClickListener(this);
        recyclerView.setAdapter(mLessonAdapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        // This is the first search of the screen.
        lessonSearcher.search(mSearchSharedLessonInput);
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
    }

    @Override
    public void onLessonClick(SearchSharedLessonOutput.Lesson lesson) {
        Intent intent = new Intent(this, OneLessonDetailActivity.class);
        // The lesson object is given the current subject id before it is forwarded as
        // "FORWARD_DATA".
        lesson.subjectId = subject.subjectId;
        intent.putExtra("FORWARD_DATA", lesson);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 19898 is the request code that openChapterPicker uses. Only an OK result from the picker
        // is handled.
        if (requestCode == 19898 && resultCode == RESULT_OK) {
            // The picker's input replaces the whole object, so its filters and sort order take
            // over. Paging restarts at page one, and loadMode stays NORMAL, so the list is
            // replaced.
            mSearchSharedLessonInput = (SearchSharedLessonInput) data.getSerializableExtra("FORWARD_DATA");
            mSearchSharedLessonInput.resetPage();
            lessonSearcher.search(mSearchSharedLessonInput);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.student_title_back_img:
                finish();
                break;
            case R.id.ll_search:
                openChapterPicker();
                break;
            case R.id.ll_publish_time:
                // Each sort tab resets paging, marks itself selected, changes order_type and
                // reloads. loadMode stays NORMAL, so an empty result shows the no-lesson toast and
                // clears the list.
                mSearchSharedLessonInput.resetPage();
                searchBar.setSortType("create_time");
                mSearchSharedLessonInput.order_type = "create_time";
                lessonSearcher.search(mSearchSharedLessonInput);
                break;
            case R.id.ll_watch_count:
                mSearchSharedLessonInput.resetPage();
                searchBar.setSortType("watchcount");
                mSearchSharedLessonInput.order_type = "watchcount";
                lessonSearcher.search(mSearchSharedLessonInput);
                break;
        }
    }

    private void openChapterPicker() {
        // With no input there is nothing to forward, so the picker is not opened.
        if (mSearchSharedLessonInput != null) {
            Intent intent = new Intent(this, ChapterSelectActivity.class);
            intent.putExtra("FORWARD_DATA", mSearchSharedLessonInput);
            startActivityForResult(intent, 19898);
        }
    }

    @Override
    public void onSuccess(SearchSharedLessonOutput items) {
        // In a NORMAL load, an empty result clears the list and shows a toast. An empty REFRESH
        // result goes to the else branch and just shows an empty list. Example: with 10 lessons
        // shown, a load-more that returns 10 more leaves 20 on screen. A load-more that returns
        // none keeps the 10 and shows the THE_END footer.
        if (loadMode == RefreshMode.NORMAL && AppUtils.isEmpty(items.lesson_list)){
            showToast(R.string.no_share_lesson);
            mLessonAdapter.setItems(null);
        } else {
            // A new list is built from the adapter's current items rather than changing the
            // adapter's list in place.
            List<SearchSharedLessonOutput.Lesson> lessons = new ArrayList<>();
            if (loadMode == RefreshMode.LOAD_MORE) {
                lessons.addAll(mLessonAdapter.getItems());
                if (AppUtils.isEmpty(items.lesson_list)) {
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                } else {
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                    lessons.addAll(items.lesson_list);
                }
            } else {
                recyclerView.setRefreshing(false);
                lessons.addAll(items.lesson_list);
            }
            // This runs before setItems, so the next callback sees a normal load unless another
            // refresh or load-more has started.
            loadMode = RefreshMode.NORMAL;
            mLessonAdapter.setItems(lessons);
        }
    }

    @Override
    public void onError(Throwable e) {
        // resetLoadState reads loadMode, so it must run before the mode is set back to NORMAL.
        // Otherwise a failed load-more would reset paging instead of stepping back one page.
        resetLoadState();
        loadMode = RefreshMode.NORMAL;
    }

    @Override
    public void onRefresh() {
        // A refresh hides the load-more footer, restarts at page one, and on success replaces the
        // list and stops the spinner.
        loadMode = RefreshMode.REFRESH;
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        mSearchSharedLessonInput.resetPage();
        lessonSearcher.search(mSearchSharedLessonInput);
    }
}
