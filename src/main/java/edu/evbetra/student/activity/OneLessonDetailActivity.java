/*
 * Shows one shared lesson that arrives as the "FORWARD_DATA" intent extra, with its videos, its
 * description text and a paged, pull-to-refresh comment list. initData builds the detail request,
 * the TaskInfo, the comment presenter and the video helper from that lesson. initViews reads all
 * of them, so initData has to run first. initViews then fills the header, starts the detail
 * request and fetches the first comment page. refreshMode and commentInput are shared by the
 * refresh, load-more, result and failure methods: they record which request is pending and which
 * page it asked for.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.library.view.recyclerview.OnRefreshListener;
import edu.evbetra.main.AppContext;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.CommentListAdapter;
import edu.evbetra.student.adapter.VideoListAdapter;
import edu.evbetra.student.presenter.LessonCommentPresenter;
import edu.evbetra.student.util.ApiSubscriber;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.HomeworkApi;
import edu.evbetra.student.util.StatusBarUtils;
import edu.evbetra.student.model.Comment;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.homework.Homework2;
import edu.evbetra.student.model.input.LessonCommentInput;
import edu.evbetra.student.model.input.ModifyCommentInput;
import edu.evbetra.student.model.input.OneLessonDetailInput;
import edu.evbetra.student.model.output.OneLessonsDetailOutput;
import edu.evbetra.student.model.output.SearchSharedLessonOutput;
import edu.evbetra.student.model.output.SetCommentOutput;
import edu.evbetra.student.model.output.WeiKeCommentOutput;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OneLessonDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener,
        OnRefreshListener, OnLoadMoreListener, VideoListAdapter.VideoSelectListener, CommentListAdapter.CommentActionListener, LessonCommentPresenter.LessonCommentView {
    /**
     * Created once in initVideoPlayerHelper for this lesson's id; showVideos later hands it the
     * video list and the player holder.
     */
    com.universalvideoview.VideoPlayHelper videoPlayerHelper;
    LessonCommentPresenter lessonCommentPresenter;
    /**
     * Deserialized from the intent in initData; almost every later method reads its id, name or
     * subject, so it must be present before initViews runs.
     */
    SearchSharedLessonOutput.Lesson lesson;
    private TextView tvWeikeName;
    private TextView tvTeacherName;
    private TextView tvSchoolName;
    private RecyclerView rvVideo;
    private TextView tvAnalyName;
    TextView tvWeikeAnalysis;
    ImageView ivAnalysisMore;
    private TextView tvWeikeSubject;
    private AppBarLayout appBarLayout;
    private IRecyclerView commentRecyclerView;
    private LoadMoreFooterView loadMoreFooter;
    private View viewDivider;
    EditText etRecommend;
    private TextView tvSend;
    private TextView tvCreateTime;
    private TextView watchCountView;
    private TextView commentCountView;
    private TextView chapterInfoView;
    /**
     * Set to 1 by onRefresh and 2 by onLoadMore, and back to 0 once comments arrive or fail;
     * showComments and resetCommentState branch on it.
     */
    @RefreshMode
    private int refreshMode;
    /**
     * Cached the first time AppBarLayout reports a non-zero total scroll range; stays 0 and is
     * re-read until then.
     */
    private int appBarScrollRange;
    CollapsingToolbarLayout collapsingToolbar;
    private Homework2 homework;
    private OneLessonDetailInput lessonDetailInput;
    boolean detailReady;
    /**
     * Null until a detail response with a lesson object arrives; loadVideos uses null to decide
     * between showing cached videos and fetching the detail again.
     */
    private ArrayList<VideoInfo> videos;
    private com.universalvideoview.VideoHolder videoPlayerHolder;
    private CommentListAdapter commentListAdapter;
    private VideoListAdapter videoListAdapter;
    private TaskInfo taskInfo;
    /**
     * Paging state returned by the first fetchComments call; onRefresh, onLoadMore and
     * resetCommentState move its page, so none of them may run before initViews sets it.
     */
    private LessonCommentInput commentInput;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_one_lesson_detail;
    }

    @Override
    protected void initViews() {
        super.initViews();
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.black));
        tvWeikeName = (TextView) findViewById(R.id.tv_weike_name);
        tvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        tvSchoolName = (TextView) findViewById(R.id.tv_school_name);
        rvVideo = (RecyclerView) findViewById(R.id.rv_video);
        tvAnalyName = (TextView) findViewById(R.id.tv_analy_name);
        tvWeikeAnalysis = (TextView) findViewById(R.id.tv_weike_analysis);
        ivAnalysisMore = (ImageView) findViewById(R.id.iv_analysis_more);
        tvWeikeSubject = (TextView) findViewById(R.id.tv_weike_subject);
        appBarLayout = (AppBarLayout) findViewById(R.id.abl);
        appBarLayout.addOnOffsetChangedListener(this);
        commentRecyclerView = (IRecyclerView) findViewById(R.id.rv_comment);
        loadMoreFooter = (LoadMoreFooterView ) commentRecyclerView.getLoadMoreFooterView();
        commentRecyclerView.setOnRefreshListener(this);
        commentRecyclerView.setOnLoadMoreListener(this);
        viewDivider = findViewById(R.id.view);
        etRecommend = (EditText) findViewById(R.id.et_recommend);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        watchCountView = (TextView) findViewById(R.id.tv_watch_count);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        chapterInfoView = (TextView) findViewById(R.id.tv_chapter_info);

        // Placeholder of 0 until showComments writes paging.totalCount from the first response.
        commentCountView.setText(getString(R.string.comment_count, 0));
        tvWeikeName.setText(lesson.name);
        tvTeacherName.setText(lesson.teacher_name);
        tvSchoolName.setText(lesson.school_name);

        detailReady = true;
        ivAnalysisMore.setOnClickListener(new AnalysisMoreClickListener(this));
        tvSend.setOnClickListener(new SendCommentClickListener(this));
        etRecommend.addTextChangedListener(new CommentInputWatcher(this));
        tvCreateTime.setText(lesson.getCreate_time());
        watchCountView.setText(lesson.watchcount + "");

        // The adapter must exist before any comment result reaches showComments, which reads and
        // replaces its data.
        initCommentList();

        loadLessonDetail();
        commentInput = lessonCommentPresenter.fetchComments(lesson.id);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.ctl);
    }

    final void openQuestionList() {
        if (homework == null || CollectionUtils.isEmpty(homework.getQuestions())) {
            showTip(R.string.current_have_no_question, true);
        } else {
            Intent intent = new Intent(this, QuestionListActivity.class);
            if (homework != null) {
                intent.putExtra("FORWARD_DATA", homework);
            }
            intent.putExtra("TASK_INFO", taskInfo);
            startActivity(intent);
        }
    }

    private void initCommentList() {
        commentListAdapter = new CommentListAdapter(null);
        commentListAdapter.setCommentActionListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        commentRecyclerView.setLayoutManager(mLayoutManager);
        commentRecyclerView.setAdapter(commentListAdapter);
    }

    private void loadLessonDetail() {
        ApiSubscriber<OneLessonsDetailOutput> apiSubscriber = new ApiSubscriber.ApiSubscriberBuilder<OneLessonsDetailOutput>(this, false)
                .setCallback(new OneLessonDetailCallback(this)).build();
        // The request runs on the io scheduler, and the result is delivered on the main thread, so
        // the callback may touch views.
        HomeworkApi.getOneLessonDetail(lessonDetailInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(apiSubscriber);
    }

    private void handleLessonDetail(OneLessonsDetailOutput outPut) {
        // homework is replaced on every response, even one without a lesson object, in which case
        // none of the view or TaskInfo updates below run.
        homework = outPut.convert(1);
        videos = outPut.lessonobj != null ? outPut.lessonobj.getVideoobjlist() : null;
        if (outPut.lessonobj != null) {
            // couldview == 1 unlocks the videos. Any other value shows the restriction instead,
            // passing true when couldtry is 0. Example: couldview 0 and couldtry 1 pass false.
            if (outPut.couldview == 1) {
                onLessonViewable();
                // videos was assigned just above, and is shown only when it is non-null.
                if (videos != null) {
                    showVideos(videos);
                }
            } else {
                showViewRestriction(lesson.subjectId, outPut.couldtry == 0, tvWeikeSubject);
            }
            String htmlStr = outPut.lessonobj.getKnowledgedesc();
            if (!TextUtils.isEmpty(htmlStr)) {
                CollectionUtils.setHtmlText(tvWeikeAnalysis, htmlStr);
                // Copied into taskInfo so openQuestionList sends it along with the "TASK_INFO"
                // extra.
                taskInfo.knowledgedesc = htmlStr;
            }
            htmlStr = outPut.lessonobj.getDesc();
            if (!TextUtils.isEmpty(htmlStr)) {
                taskInfo.lessondesc = outPut.lessonobj.getDesc();
            }
            htmlStr = outPut.lessonobj.getChpater();
            if (!TextUtils.isEmpty(htmlStr)) {
                chapterInfoView.setText(htmlStr);
                chapterInfoView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initTitleBar() {
    }

    /**
     * Reads the lesson first because the detail input, the TaskInfo and the player helper below
     * all take its id.
     */
    @Override
    protected void initData() {
        lesson = (SearchSharedLessonOutput.Lesson) getIntent().getSerializableExtra("FORWARD_DATA");
        lessonDetailInput = new OneLessonDetailInput();
        lessonDetailInput.id = lesson.id;

        taskInfo = new TaskInfo();
        taskInfo.tasktype = AppContext.TASK_TYPE_LESSON;
        taskInfo.lessonid = lesson.id;
        taskInfo.setLessonShare();
        taskInfo.name = lesson.name;

        lessonCommentPresenter = new LessonCommentPresenter(this);
        // Built here rather than in initViews, so showVideos can call setVideos on it when the
        // detail arrives.
        initVideoPlayerHelper();
    }

    /**
     * The strip of thumbnails appears only for two or more videos. With exactly one, it stays
     * GONE, but that video is still given to the player. The adapter is created on the first call
     * and only re-fed on later ones. The player holder is always rebuilt on the toolbar view with
     * the first video's url.
     */
    public void showVideos(List<VideoInfo> videos) {
        tvWeikeSubject.setOnClickListener(new VideoTitleClickListener(this));

        if (CollectionUtils.isEmpty(videos)) {
            rvVideo.setVisibility(View.GONE);
        } else {
            rvVideo.setVisibility(videos.size() > 1 ? View.VISIBLE : View.GONE);
            if (videoListAdapter == null) {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                rvVideo.setLayoutManager(mLayoutManager);
                videoListAdapter = new VideoListAdapter(videos);
                rvVideo.setAdapter(videoListAdapter);
            } else {
                videoListAdapter.setData(videos);
            }
            videoListAdapter.setVideoSelectListener(this);
            videoPlayerHelper.setVideos(videos);
            videoPlayerHolder = CollectionUtils.createVideoPlayerHolder(findViewById(R.id.toolbar), videoPlayerHelper, videos.get(0).url);
            // createVideoPlayerHolder can return null; getVideoView then also returns null.
            if (videoPlayerHolder != null) {
                videoPlayerHelper.setVideoHolder(videoPlayerHolder);
            }
        }
    }

    @Override
    protected UniversalVideoView getVideoView() {
        return videoPlayerHolder != null ? videoPlayerHolder.videoView : null;
    }

    @Override
    public void onVideoSelected(int index, VideoInfo info) {
        if (videoPlayerHelper != null) {
            videoPlayerHelper.selectVideo(index);
        }
    }

    /**
     * In mode 2 (load more), the current list is copied and the new page is appended. An empty
     * page instead switches the footer to THE_END. Example: 20 comments shown and an empty page
     * leaves 20 and marks the end. Any other mode replaces the list outright and stops the refresh
     * spinner.
     */
    @Override
    public void showComments(WeiKeCommentOutput output) {
        List<Comment> commentList = new ArrayList<Comment>();

        if (refreshMode == 2) {
            commentList.addAll(commentListAdapter.getData());
            if (CollectionUtils.isEmpty(output.data)) {
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
            } else {
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                commentList.addAll(output.data);
            }
        } else {
            commentRecyclerView.setRefreshing(false);
            commentList.addAll(output.data);
        }
        // Cleared before the adapter update, so the next callback starts from a neutral mode.
        refreshMode = 0;
        commentListAdapter.setData(commentList);
        commentCountView.setText(getString(R.string.comment_count, output.paging.totalCount));
    }

    /**
     * Reloads with fetchComments but discards its return value, so commentInput stays the object
     * obtained in initViews.
     */
    @Override
    public void onCommentSent(SetCommentOutput output) {
        etRecommend.setText("");
        CollectionUtils.hideKeyboard(this);
        showInfo(R.string.send_comment_success);
        lessonCommentPresenter.fetchComments(lesson.id);
    }

    @Override
    public void onCommentFailed(String message) {
        showSnackbar(message, true);
        // Clears the spinner and footer; a failed load-more steps back to the last page shown,
        // any other failure rewinds paging to the first page.
        resetCommentState();
        // Must come after resetCommentState, which still needs mode 2 to step the page back
        // instead of rewinding it.
        refreshMode = 0;
    }

    @Override
    public void onCommentOperation(@ModifyCommentInput.Operation String operation) {
        // Only a "del" result shows a message and reloads the list; any other operation is ignored
        // here.
        if (operation == "del") {
            showInfo(R.string.delete_success);
            lessonCommentPresenter.fetchComments(lesson.id);
        }
    }

    /**
     * Reuses videos already received; when the detail never produced any, it repeats the detail
     * request.
     */
    @Override
    protected void loadVideos() {
        if (videos != null) {
            showVideos(videos);
        } else {
            loadLessonDetail();
        }
    }

    private void showSnackbar(String message, boolean failed) {
        // The third argument is a duration of 1000 milliseconds rather than one of the Snackbar
        // length constants.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), message, 1000);
        snackbar.getView().setBackgroundColor(failed ? ContextCompat.getColor(this, R.color.class_line_chart_red) : ContextCompat.getColor(this, R.color.colorPrimary2));
        snackbar.show();
    }

    private void showTip(@StringRes int errorRes, boolean failed) {
        showSnackbar(getString(errorRes), failed);
    }

    private void showInfo(@StringRes int infoRes) {
        showSnackbar(getString(infoRes), false);
    }

    @Override
    public void onCommentClicked(Comment comment) {
        // Any click on a comment asks the presenter to delete it; the outcome returns through
        // onCommentOperation or onCommentFailed.
        lessonCommentPresenter.deleteComment(comment.comment_id);
    }

    private void initVideoPlayerHelper() {
        if (videoPlayerHelper == null) {
            videoPlayerHelper = new LessonVideoViewHolder(this, lesson.id);
        }
    }

    @Override
    protected boolean isVideoSupported() {
        return true;
    }

    @Override
    public void onRefresh() {
        // Hides the footer and rewinds paging to the first page before fetching, so the result
        // replaces the list in showComments.
        refreshMode = 1;
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        commentInput.resetPage();
        lessonCommentPresenter.fetchComments(lesson.id);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request. If the request fails, resetCommentState calls
        // previousPage, so the same page is asked for again on the next load-more.
        refreshMode = 2;
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
        commentInput.nextPage();
        lessonCommentPresenter.fetchCommentPage(lesson.id, commentInput.currentPage());
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Example: range 300 and offset -150 give 50%, so pull-to-refresh is off. Only the fully
        // expanded bar (0%) enables it, which keeps the refresh gesture from competing with
        // collapsing the bar.
        if (appBarScrollRange == 0) {
            appBarScrollRange = appBarLayout.getTotalScrollRange();
        }
        if (appBarScrollRange != 0) {
            int percentage = (Math.abs(verticalOffset)) * 100 / appBarScrollRange;
            commentRecyclerView.setRefreshEnabled(percentage == 0);
        }
    }

    /**
     * Stops both loading indicators and puts paging back where the failed request expects it: one
     * page back for load-more, the first page otherwise.
     */
    public void resetCommentState() {
        commentRecyclerView.setRefreshing(false);
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        if (refreshMode == 2) {
            commentInput.previousPage();
        } else {
            commentInput.resetPage();
        }
    }
}
