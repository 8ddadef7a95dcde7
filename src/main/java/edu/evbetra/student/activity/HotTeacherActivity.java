/*
 * Shows a teacher's profile header above a paged, pull-to-refresh list of that teacher's shared
 * lessons, sortable by watch count or publish time. readIntentData takes the teacher from the
 * intent, creates the presenter and defaults to create_time order. initViews then binds the
 * header, highlights the current order and has the presenter build searchInput. Refresh, load-more
 * and order changes all edit the shared searchInput and call presenter.search, with results
 * returning through onLessonsLoaded or onLoadFailed. refreshMode (0 idle, 1 refresh, 2 load more)
 * tells those callbacks whether to replace or append, and pull-to-refresh is only enabled while
 * the app bar is fully expanded.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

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
import edu.evbetra.student.model.input.SearchSharedLessonInput;
import edu.evbetra.student.model.lessonshare.SharedTeachers;
import edu.evbetra.student.model.output.SearchSharedLessonOutput;

import java.util.ArrayList;
import java.util.List;

public class HotTeacherActivity extends BaseActivity2
        implements AppBarLayout.OnOffsetChangedListener, OnLoadMoreListener, OnRefreshListener, LessonAdapter.LessonItemListener, SharedLessonPresenter.SharedLessonView {

    private SharedTeachers.SharedTeacher teacher;
    private SharedLessonPresenter presenter;

    private IRecyclerView lessonList;
    private LessonAdapter lessonAdapter;
    /**
     * A single request object whose page and order are changed in place for every reload; it is
     * built in setupList.
     */
    private SearchSharedLessonInput searchInput;
    private LoadMoreFooterView footerView;
    /**
     * 0 when idle, 1 during a pull refresh and 2 during a load-more; the result callbacks read it
     * and then return it to 0.
     */
    @RefreshMode
    private int refreshMode;

    private AppBarLayout appBar;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView subjectView;
    private TextView schoolView;
    private Toolbar toolbar;
    private ImageView backView;

    private TextView orderView;        //标题
    private ImageView arrowView;       //箭头
    private TextView orderCountView;   //热度
    private TextView publishTimeView;  //发布时间
    private ImageView userOrderIcon;
    private ImageView publishTimeIcon;
    private ImageView publishOrderIcon;
    private ImageView watchCountIcon;
    /**
     * Floating order menu, opened by the arrow and closed whenever an order is picked.
     */
    View popView;                       //悬浮排序

    @SearchSharedLessonInput.OrderType
    private String orderType;

    /**
     * Cached the first time the app bar reports a nonzero range, and stays 0 until then.
     */
    private int totalScrollRange;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hot_teacher;
    }

    @Override
    protected void initViews() {
        appBar = (AppBarLayout) findViewById(R.id.abl);
        avatarView = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        subjectView = (TextView) findViewById(R.id.tv_subject);
        schoolView = (TextView) findViewById(R.id.tv_school);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backView = (ImageView) findViewById(R.id.iv_back);
        lessonList = (IRecyclerView) findViewById(R.id.rv_lesson);
        lessonList.setOnLoadMoreListener(this);
        lessonList.setOnRefreshListener(this);
        footerView = (LoadMoreFooterView) lessonList.getLoadMoreFooterView();
        orderView = (TextView) findViewById(R.id.tv_order);
        arrowView = (ImageView) findViewById(R.id.iv_arrow_down);
        orderCountView = (TextView) findViewById(R.id.tv_user_order_count);
        publishTimeView = (TextView) findViewById(R.id.tv_publish__order_time);
        userOrderIcon = (ImageView) findViewById(R.id.iv_user_order_count);
        publishTimeIcon = (ImageView) findViewById(R.id.iv_publish_time);
        publishOrderIcon = (ImageView) findViewById(R.id.iv_publish_order_time);
        watchCountIcon = (ImageView) findViewById(R.id.iv_watch_count);
        popView = findViewById(R.id.fl_pop);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ll_user_order_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOrder("watchcount");
            }
        });
        findViewById(R.id.ll_publish__order_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOrder("create_time");
            }
        });
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopView();
            }
        });
        appBar.addOnOffsetChangedListener(this);
        bindTeacherInfo();
        updateOrderHighlight();
        // setupList must come after readIntentData, because it reads teacher and presenter to
        // build searchInput.
        setupList();
    }

    /**
     * The view starts transparent and then animates to full alpha and scaleY 1. The scale step is
     * needed because hidePopView leaves scaleY at 0.
     */
    final void showPopView() {
        popView.setAlpha(0f);
        popView.setVisibility(View.VISIBLE);

        ViewCompat.animate(popView).alpha(1f).scaleY(1f).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {

            }

            @Override
            public void onAnimationEnd(View view) {

            }

            @Override
            public void onAnimationCancel(View view) {
            }
        }).start();
    }

    /**
     * Fades and collapses the menu vertically, and only sets it to GONE once the animation ends so
     * the collapse stays visible.
     */
    final void hidePopView() {
        ViewCompat.animate(popView).alpha(0f).scaleY(0f).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {

            }

            @Override
            public void onAnimationEnd(View view) {
                popView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(View view) {
            }
        }).start();
    }

    /**
     * Picking the current order only closes the menu. A new order resets to the first page and
     * searches again. refreshMode is left unchanged, so when it is 0 the result replaces the list.
     */
    private void changeOrder(@SearchSharedLessonInput.OrderType String order) {
        if(!TextUtils.equals(order, orderType)) {
            orderType = order;
            updateOrderHighlight();
            int title = TextUtils.equals(order, "watchcount") ? R.string.watch_count2 : R.string.publish_time;
            orderView.setText(title);
            searchInput.order_type = order;
            searchInput.resetPage();
            presenter.search(searchInput);
        }
        hidePopView();
    }

    /**
     * Only "watchcount" highlights the watch-count row; any other value, including the default
     * create_time, highlights publish time.
     */
    private void updateOrderHighlight() {
        if(TextUtils.equals(orderType, "watchcount")) {
            orderCountView.setTextColor(ContextCompat.getColor(HotTeacherActivity.this, R.color.colorPrimary2));
            publishTimeView.setTextColor(ContextCompat.getColor(HotTeacherActivity.this, R.color.gray99));
            userOrderIcon.setBackgroundResource(R.drawable.resource_order_icon_blue);
            publishOrderIcon.setBackgroundResource(R.drawable.resource_order_icon);
            publishTimeIcon.setVisibility(View.GONE);
            watchCountIcon.setVisibility(View.VISIBLE);
        } else {
            publishTimeView.setTextColor(ContextCompat.getColor(HotTeacherActivity.this, R.color.colorPrimary2));
            orderCountView.setTextColor(ContextCompat.getColor(HotTeacherActivity.this, R.color.gray99));
            publishOrderIcon.setBackgroundResource(R.drawable.resource_order_icon_blue);
            userOrderIcon.setBackgroundResource(R.drawable.resource_order_icon);
            watchCountIcon.setVisibility(View.GONE);
            publishTimeIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(HotTeacherActivity.this);
        lessonList.setLayoutManager(layoutManager);
        lessonAdapter = new LessonAdapter(null, 1);
        lessonList.setAdapter(lessonAdapter);
        // The request is scoped to this teacher's userId and the order currently chosen.
        searchInput = presenter.createTeacherInput(teacher.userId, orderType);
        lessonAdapter.setLessonItemListener(this);
    }

    private void bindTeacherInfo() {
        nameView.setText(teacher.name);
        subjectView.setText(teacher.subject);
        schoolView.setText(teacher.school);
        // The avatar is only loaded for a non-empty URL; otherwise the view keeps what the layout
        // gave it.
        if(!TextUtils.isEmpty(teacher.avater))
            avatarView.setImageURI(teacher.avater);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void readIntentData() {
        teacher = (SharedTeachers.SharedTeacher) getIntent().getSerializableExtra("HOT_TEACHER");
        if(teacher == null)
            finish();
        presenter = new SharedLessonPresenter(this);
        // The default order, which initViews then shows as highlighted.
        orderType = "create_time";
        refreshMode = 0;
    }

    @Override
    public void onLessonsLoaded(SearchSharedLessonOutput searchSharedLessonOutput) {
        // A load-more keeps the lessons already shown and appends the new page; for example, 20
        // shown plus a page of 10 gives 30. An empty page leaves the 20 and sets the footer to
        // THE_END. Any other mode replaces the list and stops the refresh spinner.
        List<SearchSharedLessonOutput.Lesson> lessons = new ArrayList<>();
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
        // Failure undoes the paging step taken for the failed request and clears both loading
        // indicators.
        resetLoadingState();
    }

    @Override
    public void onLessonClick(SearchSharedLessonOutput.Lesson lesson) {
        Intent intent = new Intent(HotTeacherActivity.this, OneLessonDetailActivity.class);
        intent.putExtra("FORWARD_DATA", lesson);
        // Tags the lesson with the teacher's subjectId for the detail screen.
        lesson.subjectId = teacher.subjectId;
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        refreshMode = 2;
        // The page advances before the request goes out; if it fails, resetLoadingState steps it
        // back.
        searchInput.nextPage();
        footerView.setStatus(LoadMoreFooterView.Status.LOADING);
        presenter.search(searchInput);
    }

    @Override
    public void onRefresh() {
        refreshMode = 1;
        // Any end-of-list footer is cleared because the list restarts from the first page.
        footerView.setStatus(LoadMoreFooterView.Status.GONE);
        searchInput.resetPage();
        presenter.search(searchInput);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if(totalScrollRange == 0)
            totalScrollRange = appBarLayout.getTotalScrollRange();

        // A range still at 0 (for example, before layout) would divide by zero, so the update is
        // skipped.
        if(totalScrollRange == 0)
            return;

        int offset = Math.abs(i) * 100 / totalScrollRange;
        lessonList.setRefreshEnabled(offset == 0);
    }

    public void resetLoadingState() {
        // A failed load-more steps back to the last page shown.
        if (refreshMode == 2) {
            searchInput.previousPage();
        } else {
            // A failed refresh or order change goes back to the first page.
            searchInput.resetPage();
        }
        // Clears the mode and both indicators so that the next request starts from idle.
        refreshMode = 0;
        lessonList.setRefreshing(false);
        footerView.setStatus(LoadMoreFooterView.Status.GONE);
    }
}
