/*
 * Lists shared lessons matching a search key within one subject, in a two-column grid with
 * pull-to-refresh and paging. readIntentData takes the request passed in, resets it to the first
 * page and fixes its subject, key, watch-count order and key-based search type; setupList then
 * issues the first search. Order taps, refresh, load-more and a chapter pick returned from
 * ChapterSelectActivity each change or replace searchInput and search again. refreshMode (0 idle,
 * 1 refresh, 2 load more) tells onLessonsLoaded whether to append or replace.
 */
package edu.evbetra.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.library.view.recyclerview.OnRefreshListener;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.LessonAdapter;
import edu.evbetra.student.presenter.SharedLessonPresenter;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.SearchBar;
import edu.evbetra.student.model.input.SearchSharedLessonInput;
import edu.evbetra.student.model.lessonshare.Subjects;
import edu.evbetra.student.model.output.SearchSharedLessonOutput;

import java.util.ArrayList;
import java.util.List;

public class LessonSearchActivity extends BaseActivity2
        implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener, LessonAdapter.LessonItemListener, SharedLessonPresenter.SharedLessonView {

    private IRecyclerView lessonList;
    private LessonAdapter lessonAdapter;
    private SharedLessonPresenter presenter;
    private SearchSharedLessonInput searchInput;
    private SearchBar searchBar;

    private Subjects.Subject subject;
    private String searchKey;

    @RefreshMode
    private int refreshMode;
    private LoadMoreFooterView footerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_search;
    }

    @Override
    protected void initViews() {
        lessonList = (IRecyclerView) findViewById(R.id.rv_lesson);
        // The activity is handed to SearchBar as its click listener, and onClick handles the order
        // row ids.
        searchBar = new SearchBar(findViewById(R.id.rl_search_bar), this);
        findViewById(R.id.ll_search).setOnClickListener(this);
        // setupList issues the first search, so readIntentData must already have prepared
        // searchInput and presenter.
        setupList();
        footerView = (LoadMoreFooterView) lessonList.getLoadMoreFooterView();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(this);
        ((TextView)findViewById(R.id.student_title_content)).setText(searchKey);
    }

    @Override
    protected void readIntentData() {
        presenter = new SharedLessonPresenter(this);
        Intent intent = getIntent();
        searchKey = intent.getStringExtra("SEARCH_KEY");
        subject = (Subjects.Subject) intent.getSerializableExtra("subject");
        // The intent must carry a request; its page, subject, key, order and search type are all
        // overwritten below.
        searchInput = (SearchSharedLessonInput) intent.getSerializableExtra("FORWARD_DATA");
        searchInput.resetPage();
        searchInput.subjectid = subject.subjectId;
        searchInput.search_key=searchKey;
        searchInput.order_type = "watchcount";
        searchInput.search_type = "search_key";
    }

    @Override
    public void onLessonsLoaded(SearchSharedLessonOutput searchSharedLessonOutput) {
        // When idle (first load, order change or chapter pick), an empty result shows a no-lessons
        // message and clears the list. An empty result from a pull refresh falls through instead,
        // which stops the spinner and shows an empty list.
        if(refreshMode == 0 && CollectionUtils.isEmpty(searchSharedLessonOutput.lesson_list)) {
            showMessage(R.string.no_share_lesson);
            lessonAdapter.setLessons(null);
            return;
        }
        List<SearchSharedLessonOutput.Lesson> lessons = new ArrayList<>();
        // For example, 10 lessons shown plus a page of 6 gives 16; an empty page keeps the 10 and
        // sets the footer to THE_END.
        if(refreshMode == 2) {
            lessons.addAll(lessonAdapter.getLessons());
            if(CollectionUtils.isEmpty(searchSharedLessonOutput.lesson_list))
                footerView.setStatus(LoadMoreFooterView.Status.THE_END);
            else {
                footerView.setStatus(LoadMoreFooterView.Status.GONE);
                lessons.addAll(searchSharedLessonOutput.lesson_list);
            }
        } else {
            lessonList.setRefreshing(false);
            lessons.addAll(searchSharedLessonOutput.lesson_list);
        }
        refreshMode = 0;
        lessonAdapter.setLessons(lessons);
    }

    @Override
    public void onLoadFailed(Throwable throwable) {
        // resetLoadingState reads refreshMode to choose between stepping back a page and
        // resetting, so the mode is only cleared after it runs.
        resetLoadingState();
        refreshMode = 0;
    }

    public void resetLoadingState() {
        lessonList.setRefreshing(false);
        footerView.setStatus(LoadMoreFooterView.Status.GONE);
        // A failed load-more steps back to the last page shown.
        if (refreshMode == 2) {
            searchInput.previousPage();
        } else {
            searchInput.resetPage();
        }
    }

    /**
     * Two columns. Refresh and load-more come back through this activity's onRefresh and
     * onLoadMore.
     */
    private void setupList() {
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        lessonList.setLayoutManager(layoutManager);
        lessonAdapter = new LessonAdapter(null, 0);
        lessonAdapter.setLessonItemListener(this);
        lessonList.setAdapter(lessonAdapter);
        lessonList.setOnRefreshListener(this);
        lessonList.setOnLoadMoreListener(this);
        presenter.search(searchInput);
        footerView = (LoadMoreFooterView) lessonList.getLoadMoreFooterView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.student_title_back_img:
                finish();
                break;
            // An order tap restarts from page one without touching refreshMode, so when it is 0
            // the result replaces the list.
            case R.id.ll_watch_count:
                searchInput.resetPage();
                searchBar.selectOrder("watchcount");
                searchInput.order_type = "watchcount";
                presenter.search(searchInput);
                break;
            case R.id.ll_publish_time:
                searchInput.resetPage();
                searchBar.selectOrder("create_time");
                searchInput.order_type = "create_time";
                presenter.search(searchInput);
                break;
            case R.id.ll_search:
                openChapterSelect();
                break;
        }
    }

    /**
     * Passes the current request to the chapter picker; request code 19898 matches the picker's
     * result to onActivityResult.
     */
    private void openChapterSelect() {
        if(searchInput != null) {
            Intent intent = new Intent(this, ChapterSelectActivity.class);
            intent.putExtra("FORWARD_DATA", searchInput);
            startActivityForResult(intent, 19898);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 19898 && resultCode == Activity.RESULT_OK) {
            // The returned request replaces the current one entirely and is searched from page
            // one.
            searchInput = (SearchSharedLessonInput) data.getSerializableExtra("FORWARD_DATA");
            searchInput.resetPage();
            presenter.search(searchInput);
        }
    }

    @Override
    public void onLessonClick(SearchSharedLessonOutput.Lesson lesson) {
        Intent intent = new Intent(LessonSearchActivity.this, OneLessonDetailActivity.class);
        // Tags the lesson with the searched subject's id for the detail screen.
        lesson.subjectId = subject.subjectId;
        intent.putExtra("FORWARD_DATA", lesson);
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        refreshMode = 2;
        // The page advances before the request goes out; on failure, resetLoadingState steps it
        // back.
        searchInput.nextPage();
        footerView.setStatus(LoadMoreFooterView.Status.LOADING);
        presenter.search(searchInput);
    }

    @Override
    public void onRefresh() {
        refreshMode = 1;
        // Clears any end-of-list footer because paging restarts from the first page.
        footerView.setStatus(LoadMoreFooterView.Status.GONE);
        searchInput.resetPage();
        presenter.search(searchInput);
    }
}
