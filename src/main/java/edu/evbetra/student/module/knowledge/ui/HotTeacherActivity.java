/*
 * Lists one shared teacher's lessons below a collapsing header that shows the teacher's details,
 * with a choice of sort order, pull-to-refresh and paged loading. A single
 * SearchSharedLessonInput, built in initAdapter, is reused and changed for every request: refresh
 * and order changes reset its page, load-more advances it, and a failure steps it back or resets
 * it. SharedLessonSearcher reports through onSuccess or onError, and loadMode, set before each
 * request, tells those callbacks whether to append or replace. loadData uses the teacher, searcher
 * and order that initViews sets up.
 */
package edu.evbetra.student.module.knowledge.ui;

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
import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.api.input.SearchSharedLessonInput;
import edu.evbetra.student.module.knowledge.api.SharedLessonSearcher;
import edu.evbetra.student.module.knowledge.api.response.SearchSharedLessonOutput;
import edu.evbetra.student.module.knowledge.entity.SharedTeachers;
import edu.evbetra.student.module.knowledge.ui.adapter.LessonAdapter;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.ui.OneLessonDetailActivity;
import edu.evbetra.student.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HotTeacherActivity extends BaseActivity
        implements AppBarLayout.OnOffsetChangedListener, OnLoadMoreListener,
        OnRefreshListener, SharedLessonSearcher.SearchListener, LessonAdapter.OnLessonClickListener {
    private AppBarLayout appBar;
    /**
     * Read from the app bar until it is non-zero and then kept; 0 means it is not known yet.
     */
    private int totalScrollRange;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView subjectView;
    private TextView schoolView;

    private Toolbar toolbar;
    private ImageView backView;
    private IRecyclerView lessonList;
    private TextView userOrderCountText;
    private TextView publishTimeText;
    private ImageView userOrderIcon;
    private ImageView publishTimeIcon;
    private ImageView publishOrderIcon;
    private ImageView watchCountIcon;
    private TextView orderText;
    private ImageView arrowDown;
    private View popView;
    private LoadMoreFooterView footerView;

    private SharedTeachers.SharedTeacher teacher;
    private LessonAdapter lessonAdapter;
    private SharedLessonSearcher presenter;
    /**
     * Holds "create_time" or "watchcount" as set in this class. It decides which option is
     * highlighted and the request's order_type.
     */
    private @SearchSharedLessonInput.OrderType
    String orderType;
    // 0: normal, 1: pull to refresh, 2: load more
    private @RefreshMode
    int loadMode;
    /**
     * The one request object reused for every search, so its page and order carry over between
     * calls.
     */
    private SearchSharedLessonInput lessonRequest;

    @Override
    public void onRefresh() {
        // REFRESH makes onSuccess replace the list and stop the spinner. The footer is hidden and
        // the request goes back to its first page before searching.
        loadMode = RefreshMode.REFRESH;
        footerView.setStatus(LoadMoreFooterView.Status.GONE);
        lessonRequest.resetPage();
        presenter.search(lessonRequest);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hot_teacher;
    }

    @Override
    public void onLessonClick(SearchSharedLessonOutput.Lesson lesson) {
        // Opens the lesson's detail page, with the lesson tagged with this teacher's subject id.
        Intent intent = new Intent(this, OneLessonDetailActivity.class);
        intent.putExtra("FORWARD_DATA", lesson);
        lesson.subjectId = teacher.subjectId;
        startActivity(intent);
    }

    @Override
    public void onSuccess(SearchSharedLessonOutput output) {

        List<SearchSharedLessonOutput.Lesson> items = new ArrayList<>();

        // Load-more keeps the items already shown and appends the new page. An empty page instead
        // sets the footer to THE_END and leaves the list unchanged.
        if (loadMode == RefreshMode.LOAD_MORE) {

            items.addAll(lessonAdapter.getItems());

            if (AppUtils.isEmpty(output.lesson_list)) {
                footerView.setStatus(LoadMoreFooterView.Status.THE_END);
            } else {
                footerView.setStatus(LoadMoreFooterView.Status.GONE);
                items.addAll(output.lesson_list);
            }
        } else {
            // Normal loads, refreshes and order changes replace the whole list, and any refresh
            // spinner is stopped.
            lessonList.setRefreshing(false);
            items.addAll(output.lesson_list);
        }
        // Each response returns loadMode to NORMAL, so the next order change replaces the list
        // rather than appending to it.
        loadMode = RefreshMode.NORMAL;
        lessonAdapter.setItems(items);
    }

    @Override
    public void onError(Throwable e) {
        // Stops both loading indicators and undoes the failed request's paging.
        resetLoadState();
        // Cleared only after resetLoadState, because that method reads loadMode to decide whether
        // to step the page back or reset it.
        loadMode = RefreshMode.NORMAL;
    }

    private void changeOrder(
            @SearchSharedLessonInput.OrderType String orderType) {

        // Choosing the order already in use sends no request, but the popup is hidden either way.
        if (!TextUtils.equals(orderType, this.orderType)) {
            this.orderType = orderType;
            updateOrderStyles();
            // Only "watchcount" gets the watch-count label; any other value shows the publish-time
            // label.
            int orderNameRes = TextUtils.equals(orderType,
                    "watchcount") ? R.string.watch_count2 : R.string.publish_time;
            orderText.setText(orderNameRes);
            lessonRequest.order_type = orderType;
            // A new order starts again from the first page. loadMode is not touched here, so after
            // a finished request it is NORMAL and the result replaces the list.
            lessonRequest.resetPage();
            presenter.search(lessonRequest);
        }
        hidePopup();
    }

    private void showPopup() {
        // Made visible at alpha 0 so the fade-in can be seen. scaleY is animated back to 1 because
        // hidePopup shrinks it to 0.
        popView.setAlpha(0f);
        popView.setVisibility(View.VISIBLE);
        ViewCompat.animate(popView).alpha(1f).scaleY(1f)
                .setListener(new ViewPropertyAnimatorListener() {

                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        popView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                    }
                }).start();

    }
    private void hidePopup() {
        // The view stays VISIBLE while it fades and shrinks, and turns GONE only when the
        // animation ends; the arrow's toggle checks that visibility.
        ViewCompat.animate(popView).alpha(0f).scaleY(0f)
                .setListener(new ViewPropertyAnimatorListener() {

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


    private void updateOrderStyles() {

        // Shows the chosen option's text in the primary colour with a blue icon, greys out the
        // other option, and shows only the indicator icon that belongs to the chosen one.
        if (TextUtils.equals(orderType, "watchcount")) {
            userOrderCountText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary2));
            publishTimeText.setTextColor(ContextCompat.getColor(this, R.color.gray99));
            userOrderIcon.setBackgroundResource(R.drawable.resource_order_icon_blue);
            publishOrderIcon.setBackgroundResource(R.drawable.resource_order_icon);
            publishTimeIcon.setVisibility(View.GONE);
            watchCountIcon.setVisibility(View.VISIBLE);
        } else {
            publishTimeText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary2));
            userOrderCountText.setTextColor(ContextCompat.getColor(this, R.color.gray99));
            publishOrderIcon.setBackgroundResource(R.drawable.resource_order_icon_blue);
            userOrderIcon.setBackgroundResource(R.drawable.resource_order_icon);
            watchCountIcon.setVisibility(View.GONE);
            publishTimeIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        lessonList.setLayoutManager(layoutManager);
        lessonAdapter = new LessonAdapter(null, 1);
        lessonList.setAdapter(lessonAdapter);

        // Builds this teacher's lesson request in the current order. It needs the searcher created
        // in initViews and a non-null teacher.
        lessonRequest = presenter.searchByTeacher(teacher.userId, orderType);


        lessonAdapter.setOnLessonClickListener(this);
    }

    private void bindTeacherInfo() {
        nameView.setText(teacher.name);
        subjectView.setText(teacher.subject);
        schoolView.setText(teacher.school);
        // The avatar is set only for a non-empty address; otherwise the view keeps its default
        // image.
        if (!TextUtils.isEmpty(teacher.avater)) {
            avatarView.setImageURI(teacher.avater);
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        appBar = (AppBarLayout) findViewById(R.id.abl);
        avatarView = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        subjectView = (TextView) findViewById(R.id.tv_subject);
        schoolView = (TextView) findViewById(R.id.tv_school);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backView = (ImageView) findViewById(R.id.iv_back);
        lessonList = (IRecyclerView) findViewById(R.id.rv_lesson);
        // This activity receives both the pull-to-refresh and the load-more callbacks from the
        // list.
        lessonList.setOnLoadMoreListener(this);
        lessonList.setOnRefreshListener(this);
        footerView = (LoadMoreFooterView) lessonList.getLoadMoreFooterView();

        orderText = (TextView) findViewById(R.id.tv_order);
        arrowDown = (ImageView) findViewById(R.id.iv_arrow_down);
        userOrderCountText = (TextView) findViewById(R.id.tv_user_order_count);
        publishTimeText = (TextView) findViewById(R.id.tv_publish__order_time);
        userOrderIcon = (ImageView) findViewById(R.id.iv_user_order_count);
        publishTimeIcon = (ImageView) findViewById(R.id.iv_publish_time);

        publishOrderIcon = (ImageView) findViewById(R.id.iv_publish_order_time);
        watchCountIcon = (ImageView) findViewById(R.id.iv_watch_count);

        popView = findViewById(R.id.fl_pop);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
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

        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow toggles the popup based on its current visibility. A popup that is
                // still fading out counts as visible, so a tap during the fade starts another
                // hide.
                if (popView.getVisibility() == View.VISIBLE) {
                    hidePopup();
                } else {
                    showPopup();
                }
            }
        });
        appBar.addOnOffsetChangedListener(this);

        // Order matters: these three calls need the views found above. initAdapter also creates
        // lessonRequest, which the refresh and load-more callbacks rely on.
        bindTeacherInfo();
        updateOrderStyles();
        initAdapter();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // The teacher comes from the launching intent. If it is missing, the activity is asked to
        // finish.
        teacher = (SharedTeachers.SharedTeacher) intent.getSerializableExtra("HOT_TEACHER");

        if (teacher == null) {
            finish();
        }

        presenter = new SharedLessonSearcher(this);
        // Publish time is the starting order, which matches the first updateOrderStyles call in
        // loadData.
        orderType = "create_time";
        loadMode = RefreshMode.NORMAL;
    }

    @Override
    public void onLoadMore() {
        // LOAD_MORE makes onSuccess append to the list. The page is advanced before the request is
        // sent.
        loadMode = RefreshMode.LOAD_MORE;
        lessonRequest.nextPage();
        footerView.setStatus(LoadMoreFooterView.Status.LOADING);
        presenter.search(lessonRequest);
    }

    /**
     * Clears both loading indicators. After a failed load-more, paging steps back to the last page
     * shown; otherwise it is reset. loadMode is left as it is.
     */
    public void resetLoadState() {
        lessonList.setRefreshing(false);
        footerView.setStatus(LoadMoreFooterView.Status.GONE);
        // onLoadMore already advanced the page before the failed request, so stepping back lets
        // the next attempt ask for that same page again.
        if (loadMode == RefreshMode.LOAD_MORE) {
            lessonRequest.previousPage();
        } else {
            lessonRequest.resetPage();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (totalScrollRange == 0) {
            totalScrollRange = appBarLayout.getTotalScrollRange();
        }
        if (totalScrollRange != 0) {
            // Pull-to-refresh is enabled only when the header is fully expanded. With a range of
            // 300, an offset of -150 gives 50 and disables it, and an offset of 0 gives 0 and
            // enables it. Integer division also turns an offset of -2 into 0.
            int percentage = (Math.abs(verticalOffset)) * 100 / totalScrollRange;
            lessonList.setRefreshEnabled(percentage == 0);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
