/*
 * Shows one shared micro-lesson: its title, teacher and school, its knowledge text, a video player
 * with a picker for the lesson's videos, and a paged comment thread where the student can post,
 * reply, like and delete comments. loadData relies on initViews having run first, because
 * initViews reads the lesson passed under "FORWARD_DATA" and builds the task info, the composite
 * watch reporter, the comment service and the reply state. loadData binds the views, starts
 * comment paging and requests the lesson detail. bindLessonDetail then stores the homework and
 * video list and, when viewing is allowed, goes through onPlayerReady into setupVideoList, which
 * builds the player on the first video. The comment-row callbacks and sendComment share
 * replyState: the callbacks aim the next post at a comment, and sendComment posts it and then
 * restores a top-level comment on the lesson as the target.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.universalvideoview.UniversalVideoView;
import com.universalvideoview.VideoHolder;

import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.api.input.OneLessonDetailInput;
import edu.evbetra.student.module.knowledge.api.response.OneLessonsDetailOutput;
import edu.evbetra.student.module.knowledge.api.response.SearchSharedLessonOutput;
import edu.evbetra.student.module.knowledge.entity.Comment;
import edu.evbetra.student.module.main.CommentService;
import edu.evbetra.student.module.main.CommentTools;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseVideoActivity;
import edu.evbetra.student.module.main.video.CompositeVideoWatchReport;
import edu.evbetra.student.module.main.video.ShareLessonWatchReport;
import edu.evbetra.student.module.main.video.ViewCountWatchReport;
import edu.evbetra.student.module.me.ui.adapter.VideoOrderAdapter;
import edu.evbetra.student.module.news.ui.adapter.CommentAdapter2;
import edu.evbetra.student.module.news.ui.adapter.CommentRequest;
import edu.evbetra.student.module.news.ui.adapter.EmptyCommentListener;
import edu.evbetra.student.module.task.entity.Homework2;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.IntegralService;
import edu.evbetra.student.utils.RefreshHelper;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 一节微课程
 */
public class OneLessonDetailActivity extends BaseVideoActivity {

    /**
     * Lesson passed in by the caller; its id keys the detail request, the comment list, the
     * default reply target and both watch reporters.
     */
    private SearchSharedLessonOutput.Lesson lesson;
    /**
     * Request body for the detail call; only its id is set, copied from the lesson.
     */
    private OneLessonDetailInput lessonInput;
    /**
     * Task description handed to QuestionListActivity under "TASK_INFO". Type, lesson id, share
     * flag, name and subject come from the lesson; the knowledge and lesson descriptions are added
     * once the detail arrives.
     */
    private TaskInfo taskInfo;
    /**
     * Player views built by setupVideoList; null until a non-empty video list is bound, so
     * getVideoView returns null before that.
     */
    private VideoHolder videoHelper;
    /**
     * Built once in initViews; it forwards playback events to its child reporters and hides the
     * page content while fullscreen.
     */
    CompositeVideoWatchReport videoStateListener;

    private TextView tvLessonName;
    private TextView tvTeacherName;
    private TextView tvSchoolName;
    private RecyclerView rvVideo;
    private TextView tvAnalysisName;
    private TextView tvAnalysis;
    private ImageView ivAnalysisMore;
    private TextView tvSubject;
    private IRecyclerView rvComment;
    private View divider;
    private EditText etComment;
    private TextView tvSend;
    /**
     * While true the analysis text is clipped to three lines and the down arrow shows; each tap on
     * the arrow flips it.
     */
    private boolean descExpanded;

    private TextView tvCreateTime;
    private TextView tvWatchCount;
    private TextView tvCommentCount;
    private TextView tvChapterInfo;

    private VideoOrderAdapter videoAdapter;

    private CommentAdapter2 commentAdapter;
    private CommentActionListener commentListener;
    private NestedScrollView scrollView;
    private CommentService commentApi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_lesson_detail;
    }

    @Override
    protected void loadData() {
        super.loadData();
        tvLessonName = (TextView) findViewById(R.id.tv_weike_name);
        tvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        tvSchoolName = (TextView) findViewById(R.id.tv_school_name);
        rvVideo = (RecyclerView) findViewById(R.id.rv_video);
        tvAnalysisName = (TextView) findViewById(R.id.tv_analy_name);
        tvAnalysis = (TextView) findViewById(R.id.tv_weike_analysis);
        ivAnalysisMore = (ImageView) findViewById(R.id.iv_analysis_more);
        tvSubject = (TextView) findViewById(R.id.tv_weike_subject);
        rvComment = (IRecyclerView) findViewById(R.id.rv_comment);
        divider = findViewById(R.id.view);
        etComment = (EditText) findViewById(R.id.et_recommend);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        tvWatchCount = (TextView) findViewById(R.id.tv_watch_count);
        tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        tvChapterInfo = (TextView) findViewById(R.id.tv_chapter_info);

        //初始化赋值
        tvCommentCount.setText(getString(R.string.comment_count,  0));
        tvLessonName.setText(lesson.name);
        tvTeacherName.setText(lesson.teacher_name);
        tvSchoolName.setText(lesson.school_name);

        // Starts true, so the first tap lifts the line limit and shows the up arrow.
        descExpanded = true;
        ivAnalysisMore.setOnClickListener(v -> {
            descExpanded = !descExpanded;
            tvAnalysis.setMaxLines(descExpanded ? 3 : Integer.MAX_VALUE);
            int bgId = descExpanded ? R.drawable.arrow_down_anim : R.drawable.arrow_up_anim;
            ivAnalysisMore.setBackgroundDrawable(getResources().getDrawable(bgId));
        });

        // Input that is empty after trimming is rejected with a toast; otherwise the untrimmed
        // text is posted to whatever target replyState currently holds.
        tvSend.setOnClickListener(v -> {
            String comment = etComment.getText().toString();
            AppUtils.hideKeyboard(this);
            if (TextUtils.isEmpty(comment.trim())) {
                showToast2(R.string.comment_cannot_be_empty);
            } else {
                sendComment(comment);
            }
        });

        etComment.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Caps the comment at 500 characters. The truncating setText fires this watcher
                // again, but the length is then exactly 500, so it does not recurse;
                // setSelection(500) puts the cursor at the end of the kept text. Example: pasting
                // 520 characters keeps the first 500 and shows the limit toast.
                if (editable.length() > 500) {
                    etComment.setText(editable.subSequence(0, 500));
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.comment_max_msg,
                            500));
                    etComment.setSelection(500);
                }
            }
        });


        tvCreateTime.setText(lesson.getCreate_time());
        tvWatchCount.setText("" + lesson.watchcount);


        commentAdapter = new CommentAdapter2(null);
        commentAdapter.setDeleteMode(true);
        commentListener = new CommentActionListener();
        commentAdapter.setListener(commentListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvComment.setLayoutManager(layoutManager);
        rvComment.setAdapter(commentAdapter);
        // Scrolling is left to the enclosing NestedScrollView, whose listener below also drives
        // paging.
        rvComment.setNestedScrollingEnabled(false);
        // Pages this lesson's comments into the adapter. Success and failure both restore the
        // default input hint, and success also sets the count from paging.totalCount.
        RefreshHelper helper =
                new RefreshHelper<>(rvComment,
                    commentAdapter, CommentRequest.forLesson(lesson.id))
                .setDataCallback(response -> {
                    etComment.setHint(getString(R.string.resource_put_commend));
                    tvCommentCount.setText(getString(R.string.comment_count, response.paging.totalCount));
                })
                .setErrorCallback(error -> etComment.setHint(getString(R.string.resource_put_commend)));
        helper.refresh();

        scrollView = (NestedScrollView) findViewById(R.id.scrollview);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 滚动到底部时加载更多评论
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // The outer view is at its bottom when scrollY equals content height minus
                    // viewport height, e.g. 2400 - 1800 = 600; only then is the next comment page
                    // requested.
                    helper.loadMore();
                }
            }
        });

        // The detail request is issued last, after every view that bindLessonDetail writes to has
        // been found.
        fetchLessonDetail();
    }

    private void showToast2(@StringRes int resid)
    {
        ToastUtils.showToast(getHostActivity(), resid);
    }

    /**
     * Fetches one comment by id and replaces the row at position with the server copy, so likes
     * and replies show current values; no error callback is given.
     */
    private void refreshComment(int position, long commentId) {
        commentApi.fetchComment(commentId, response -> {
            commentAdapter.updateComment(position, response.data);
        }, null);
    }

    /**
     * Target of the next post. replyType 1 is a top-level comment on the lesson, 2 is set by
     * showReplies and 3 by reply; position is the adapter row (-1 for none) and scrollY the offset
     * to return to after posting.
     */
    private static class ReplyState {
        int replyType;
        long commentId;
        int position;
        float scrollY;
    }

    /**
     * Created once in initViews, changed by the row callbacks, and reset after a successful send.
     */
    private ReplyState replyState;

    /**
     * Row actions from the comment adapter; every server call goes through commentApi.
     */
    private class CommentActionListener extends EmptyCommentListener {
        @Override
        public void thumbUp(int position, long commentId) {
            // Once the like is accepted the row is reloaded to show its new state; the error
            // callback does nothing.
            commentApi.addThumb(commentId, response -> OneLessonDetailActivity.this.refreshComment(position, commentId), error -> {
            });
        }

        @Override
        public void cancelThumbUp(int position, long commentId) {
            // Same as thumbUp but revokes the like before reloading the row.
            commentApi.revokeThumb(commentId, response -> OneLessonDetailActivity.this.refreshComment(position, commentId), error -> {
            });
        }

        /**
         * Deletes the tapped comment on the server; on success its row is removed and a toast
         * shown, on failure the server message is shown.
         */
        @Override
        public void openComment(int position, Comment comment) {
            commentApi.deleteComment(comment.comment_id, response -> {
                commentAdapter.removeItem(position);
                showToast2(R.string.delete_success);
            }, error -> ToastUtils.showToast(getApplicationContext(), error.getMessage()));
        }

        /**
         * Aims the next post at this comment as type 3, saves the row and scroll offset, and puts
         * the person's name in the hint; threadId is not used.
         */
        @Override
        public void reply(int position, long threadId, long commentId, String realname) {
            replyState.position = position;
            replyState.commentId = commentId;
            replyState.replyType = 3;
            replyState.scrollY = scrollView.getScrollY();
            etComment.setHint(getString(R.string.reply_to, realname));
        }

        @Override
        public void showReplies(int position, Comment comment) {
            replyState.position = position;
            replyState.commentId = comment.comment_id;
            replyState.scrollY = scrollView.getScrollY();
            replyState.replyType = 2;
            etComment.setHint(getString(R.string.reply_to, comment.realname));
        }

    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews() {
        // The caller must pass the lesson under "FORWARD_DATA"; every later step dereferences it.
        lesson = (SearchSharedLessonOutput.Lesson) getIntent().getSerializableExtra("FORWARD_DATA");
        lessonInput = new OneLessonDetailInput();
        lessonInput.id = lesson.id;

        taskInfo = new TaskInfo();
        taskInfo.tasktype = 2;
        taskInfo.lessonid = lesson.id;
        taskInfo.setLessonShare();
        taskInfo.name = lesson.name;
        taskInfo.subjectId = lesson.subjectId;

        // Built here so the reporter exists before setupVideoList gives it videos.
        initVideoStateListener();


        commentApi = CommentTools.getCourseCommentService();
        replyState = new ReplyState();
        // Default target: a top-level comment on this lesson.
        resetReplyState();
    }

    @Override
    protected UniversalVideoView getVideoView() {
        return videoHelper != null ? videoHelper.videoView : null;
    }

    private void sendComment(String comment) {
        // Copies the target at send time, so a new reply target picked while the request is
        // running does not change how this response is handled.
        ReplyState fixedReplyState = new ReplyState();
        fixedReplyState.replyType = replyState.replyType;
        fixedReplyState.commentId = replyState.commentId;
        fixedReplyState.position = replyState.position;
        fixedReplyState.scrollY = replyState.scrollY;
        CommentAdapter2 fixedAdapter = commentAdapter;

        commentApi.submitComment(fixedReplyState.replyType, comment, fixedReplyState.commentId,
                response -> {
                    // On success the input and hint are cleared, the keyboard is hidden and
                    // integral is granted under integralRule204.
                    etComment.setText("");
                    etComment.setHint(R.string.resource_put_commend);
                    AppUtils.hideKeyboard(this);
                    showToast2(R.string.send_comment_success);
                    IntegralService.getInstance().grantIntegral(IntegralService.integralRule204);
                    // 刷新整条评论
                    int replyPosition = fixedReplyState.position;

                    float scrollHeight = fixedReplyState.scrollY;
                    long targetCommentId;
                    try {
                        // Position -1 means a new top-level comment: the reload uses the id the
                        // server returned and the scroll target becomes the top of ll_container.
                        // Otherwise the replied-to row is reloaded by its own comment id and the
                        // saved offset is restored.
                        if (replyPosition == -1) {
                            targetCommentId = response.id; // 新增评论
                            scrollHeight = (int) scrollView.findViewById(R.id.ll_container).getY();
                        } else {
                            targetCommentId = fixedAdapter.getItems().get(replyPosition).comment_id; //回复
                        }
                        refreshComment(replyPosition, targetCommentId);
                        // 延迟恢复滚动位置
                        final float postScroll = scrollHeight;
                        // Scrolls 200 ms later, after the row reload has been requested; any
                        // exception in this block is ignored, so the reset check below still runs.
                        scrollView.postDelayed(() -> scrollView.scrollTo(0, (int) postScroll), 200);
                    } catch (Exception ignored) {
                    }

                    // Resets to a top-level comment only if the user has not picked another reply
                    // target since sending; a newer choice is kept.
                    if (replyState.replyType == fixedReplyState.replyType
                            && replyState.commentId == fixedReplyState.commentId
                            && replyState.position == fixedReplyState.position) {
                        resetReplyState();
                    }
                }, error -> showToast(error.getMessage()));
    }

    /**
     * 设置页面数据
     *
     * @param output 详情
     */
    private void bindLessonDetail(OneLessonsDetailOutput output) {
        // Both stay null when the response has no lessonobj; openQuestionList and onPlayerReady
        // check for null.
        homework = output.lessonobj != null ? output.convert(1) : null;
        videoList = output.lessonobj != null ? output.lessonobj.getVideoobjlist() : null;

        // couldview == 1 starts playback at once through onPlayerReady. Any other value installs
        // click handlers, with couldtry == 0 passed as a flag, and shows the subject's cover image
        // instead.
        MemberManager.getInstance().setPrivileges(output.couldview, output.couldtry);
        if (output.lessonobj != null) {
            if (output.couldview == 1) {
                clearVideoClicks();
                onPlayerReady();
            } else {
                bindClickListeners(lesson.subjectId, output.couldtry == 0, tvSubject);
                ((ImageView) findViewById(R.id.video_image_bg)).setImageResource(
                    SubjectManager.getInstance().getCoverResId(lesson.subjectId, false ));
            }

            // The knowledge and description texts are also copied into taskInfo so the question
            // list receives them.
            String knowledge = output.lessonobj.getKnowledgedesc();
            if (!TextUtils.isEmpty(knowledge)) {
                AppUtils.setFormulaText(tvAnalysis, knowledge);
                taskInfo.knowledgedesc = knowledge;
            }
            if (!TextUtils.isEmpty(output.lessonobj.getDesc()))
                taskInfo.lessondesc = output.lessonobj.getDesc();

            String chapter = output.lessonobj.getChpater();
            if (!TextUtils.isEmpty(chapter)) {
                // The chapter row becomes visible only when a non-empty chapter text exists.
                tvChapterInfo.setText(chapter);
                tvChapterInfo.setVisibility(View.VISIBLE);
            }
        }
    }


    private void showToast(String msg)
    {
        ToastUtils.showToast(getHostActivity(), msg);
    }

    private ArrayList<VideoInfo> videoList;
    private Homework2 homework;

    private void openQuestionList()
    {
        // Opens the question list only when the homework has questions, passing it under
        // "FORWARD_DATA" and the task under "TASK_INFO"; otherwise it shows a toast.
        if (homework == null || AppUtils.isEmpty(homework.getQuestions())) {
            showToast2(R.string.current_have_no_question);
            return;
        }
        Intent questionIntent = new Intent(this, QuestionListActivity.class);
        if (homework != null) questionIntent.putExtra("FORWARD_DATA", homework);
        questionIntent.putExtra("TASK_INFO", taskInfo);
        startActivity(questionIntent);
    }

    private void fetchLessonDetail()
    {
        // A successful response is delivered to bindLessonDetail.
        edu.evbetra.student.api.ApiProvider.getKnowLedgeApi().fetchOneYjLessonDetailInfo(lessonInput.toMap())
                .subscribe(ResponseObserver.subscribe(this::bindLessonDetail));
    }

    /**
     * The horizontal picker shows only for two or more videos; the adapter is created once and
     * later lists replace its items. The player is built on the first video's URL, and tapping a
     * picker item switches the composite reporter to that index.
     */
    public void setupVideoList(List<VideoInfo> list) {
        // The subject label opens the question list only after videos are bound.
        tvSubject.setOnClickListener(v -> openQuestionList());

        if (AppUtils.isEmpty(list)) {
            rvVideo.setVisibility(View.GONE);
        } else {
            rvVideo.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);
            if (videoAdapter == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                rvVideo.setLayoutManager(layoutManager);
                videoAdapter = new VideoOrderAdapter(list);
                rvVideo.setAdapter(videoAdapter);
            } else {
                videoAdapter.setItems(list);
            }

            videoAdapter.setListener((position, item) -> {
                if (videoStateListener != null) {
                    videoStateListener.selectVideo(position);
                }
            });

            // Relies on the reporter built in initViews.
            videoStateListener.setVideos(list);

            // initialize the video
            videoHelper = AppUtils.createVideoHolder(getWindow().getDecorView(),
                    videoStateListener, list.get(0).url, taskInfo.subjectId);
            if (videoHelper != null) {
                videoStateListener.setVideoHolder(videoHelper);
            }
        }
    }

    /**
     * Leaves scrollY unchanged; type, target id and position alone define a top-level post.
     */
    private void resetReplyState() {
        replyState.commentId = lesson.id;
        replyState.replyType = 1;
        replyState.position = -1;
    }

    private void initVideoStateListener() {
        // Returns early so repeated calls do not create a second reporter.
        if (videoStateListener != null) return;

        videoStateListener = new CompositeVideoWatchReport() {
            @Override
            public void onFullscreenChanged(boolean visible) {
                super.onFullscreenChanged(visible);
                // INVISIBLE rather than GONE keeps the space of the content and the comment bar
                // while the player is fullscreen.
                if (visible) {
                    findViewById(R.id.ll_container).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ll_send_commit).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_send_commit).setVisibility(View.VISIBLE);
                }

            }
        };

        // Each playback event reaches two children: share-lesson reporting for this lesson, and a
        // view count tagged "sharelesson".
        videoStateListener.addChild(new ShareLessonWatchReport(lesson.id, lesson.subjectId));
        videoStateListener.addChild(new ViewCountWatchReport(lesson.subjectId, "sharelesson"));
    }

    @Override
    protected boolean isVideoEnabled() {
        return true;
    }

    @Override
    protected void onPlayerReady() {
        // If the detail has not been loaded yet it is fetched, and bindLessonDetail calls back
        // here when viewing is allowed.
        if (videoList != null) {
            setupVideoList(videoList);
        } else {
            fetchLessonDetail();
        }
    }
}
