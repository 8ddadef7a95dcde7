/*
 * Shows a textbook lesson explanation screen with its videos and three graded practice entries.
 * The textbook selection ids arrive as intent extras. Each time the screen resumes they are packed
 * into a FetchStuYjLessoninput and sent through HomeworkApi on an IO thread, and
 * FetchLessonSubscriber receives the result on the main thread. The basis, consolidation and
 * improve views each hand their own question list to StudentDoingBookWorkActivity as JSON, while
 * the click view starts a membership query only when canQuery is false. The lists and flags are
 * package-visible, so classes in the same package, such as the listeners and subscribers
 * constructed with this activity, can read and change them.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.adapter.VideoGridAdapter;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.VideoPlayerController;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.common.ApiSubscriber;
import edu.evbetra.student.common.HomeworkApi;
import edu.evbetra.student.model.FetchStuYjLessoninput;
import edu.evbetra.student.model.QueryStuMemberStateInput;
import edu.evbetra.student.model.QueryStuOneSubMemberInput;
import edu.evbetra.student.model.teacher.QuestionInfo;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 课本讲解界面
 */
public class StudentBookExplainActivity extends BaseVideoActivity implements View.OnClickListener {

    /**
     * This and the next four ids come from the verid, subjectid, gradeid, volid and unitid extras
     * and are sent unchanged in every lesson request; a missing extra leaves its field null.
     */
    private String verId;//版本ID
    String subjectId;//科目ID
    private String gradeId;//年级ID
    private String volId;//册别ID
    private String unitId;//单元ID
    String lessonId;//课时Id
    /**
     * Created empty in readIntentExtras; showVideoList treats a null list and a one-entry list
     * alike and hides the grid for both.
     */
    List<VideoInfo> videoList;
    /**
     * -1 means no video is selected; any other value is applied to the freshly built grid adapter
     * in showVideoList.
     */
    int selectedVideo = -1;
    /**
     * Starts true, and while it stays true taps on the click view do nothing; only when it is
     * false does a tap start checkMembership.
     */
    boolean canQuery = true;
    String knowledge;
    List<QuestionInfo> questions = new ArrayList<>();
    /**
     * Each of these three lists backs one practice entry; an empty list makes its entry show a
     * toast instead of opening the practice screen.
     */
    List<QuestionInfo> basisQuestions = new ArrayList<>();
    List<QuestionInfo> consolidationQuestions = new ArrayList<>();
    List<QuestionInfo> improveQuestions = new ArrayList<>();

    private View viewBasis;
    private View viewConsolidation;
    private View viewImprove;
    View viewExceptVideo;
    TextView lessonTitle;
    View clickView;
    private VideoGridAdapter videoAdapter;
    UniversalVideoView videoView;
    int pageIndex;
    VideoPlayerController lessonRequest;
    boolean loaded;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_book_explain;
    }

    @Override
    protected void readIntentExtras() {
        verId = getIntent().getStringExtra("verid");
        subjectId = getIntent().getStringExtra("subjectid");
        gradeId = getIntent().getStringExtra("gradeid");
        volId = getIntent().getStringExtra("volid");
        unitId = getIntent().getStringExtra("unitid");
        videoList = new ArrayList<>();
    }

    @Override
    protected void initTitle() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new ExplainBackListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.student_yj_lesson);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.homework_detail_float_back).setVisibility(View.GONE);
        lessonTitle = (TextView) findViewById(R.id.lesson_title);
        viewExceptVideo = findViewById(R.id.view_except_video);
        clickView = findViewById(R.id.click_view);
        clickView.setOnClickListener(this);

        viewBasis = findViewById(R.id.view_basis);
        viewBasis.setOnClickListener(this);
        viewConsolidation = findViewById(R.id.view_consolidation);
        viewConsolidation.setOnClickListener(this);
        viewImprove = findViewById(R.id.view_improve);
        viewImprove.setOnClickListener(this);
    }

    private void initLessonRequest() {
        if (null == lessonRequest) {
            // Created at most once, so later calls keep the existing instance; Integer.valueOf
            // throws NumberFormatException if the subjectid extra is null or not a whole number.
            lessonRequest = new LessonRequestHelper(this, Integer.valueOf(subjectId), "yjlesson");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a practice screen fetches the lesson again with
        // the same ids.
        FetchStuYjLessoninput lessoninput = new FetchStuYjLessoninput();
        lessoninput.subjectid = subjectId;
        lessoninput.gradeid = gradeId;
        lessoninput.textbookverid = verId;
        lessoninput.textbookvolid = volId;
        lessoninput.textbookunitid = unitId;
        fetchLesson(lessoninput);
    }

    private void fetchLesson(FetchStuYjLessoninput lessoninput) {
        // The progress dialog opens before subscribing; the request runs on Schedulers.io() and
        // FetchLessonSubscriber gets its result on the main thread, where views may be touched.
        showProgressDialog(R.string.loading);
        HomeworkApi.fetchStuYjLesson(lessoninput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FetchLessonSubscriber(this));
    }

    // 显示视频列表
    private void showVideoList() {
        View videoGroup = findViewById(R.id.video_view_group);
        // A list with zero or one video hides the whole group because one video leaves nothing to
        // choose between; two or more videos show the grid.
        if (null == videoList || videoList.size() <= 1) {
            videoGroup.setVisibility(View.GONE);
            return;
        }
        videoGroup.setVisibility(View.VISIBLE);
        InnerGridView videoListView = (InnerGridView) findViewById(R.id.video_list);
        // A new adapter is built on every call, so the earlier choice is reapplied from
        // selectedVideo rather than carried over from the old adapter.
        videoAdapter = new VideoGridAdapter(videoList);
        videoListView.setAdapter(videoAdapter);
        if (-1 != selectedVideo) {
            videoAdapter.setSelectedPosition(selectedVideo);
        }
        videoListView.setOnItemClickListener(new VideoItemClickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_view:
                // The subject id is parsed from the string extra on each tap that reaches the
                // membership check.
                if (!canQuery) checkMembership(Integer.valueOf(subjectId));
                break;
            case R.id.view_basis:
                // The three cases differ only in the list they send: each serializes its list with
                // Gson under str_list and adds knowledge and subjectid, which the practice screen
                // reads back in its readIntentExtras.
                if (basisQuestions.size() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.have_no_lesson_question, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, StudentDoingBookWorkActivity.class);
                    intent.putExtra("str_list", new Gson().toJson(basisQuestions));
                    intent.putExtra("knowledge", knowledge);
                    intent.putExtra("subjectid", subjectId);
                    startActivity(intent);
                }
                break;
            case R.id.view_consolidation:
                if (consolidationQuestions.size() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.have_no_lesson_question, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, StudentDoingBookWorkActivity.class);
                    intent.putExtra("str_list", new Gson().toJson(consolidationQuestions));
                    intent.putExtra("knowledge", knowledge);
                    intent.putExtra("subjectid", subjectId);
                    startActivity(intent);
                }
                break;
            case R.id.view_improve:
                if (improveQuestions.size() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.have_no_lesson_question, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, StudentDoingBookWorkActivity.class);
                    intent.putExtra("str_list", new Gson().toJson(improveQuestions));
                    intent.putExtra("knowledge", knowledge);
                    intent.putExtra("subjectid", subjectId);
                    startActivity(intent);
                }
                break;
        }
    }

    private void checkMembership(int subjectid) {
        // The progress dialog opens before the member-state query; the subject id goes into
        // QueryStuMemberStateInput, and MembershipSubscriber gets the reply on the main thread.
        showProgressDialog(R.string.loading);
        QueryStuMemberStateInput input = new QueryStuMemberStateInput();
        input.subjectid = subjectid;
        ApiClient.getInstance().queryStuMemberState(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MembershipSubscriber(this));
    }

    /**
     * Queries one subject's membership through an ApiSubscriber built with SubMemberListener, and
     * unlike checkMembership it opens no progress dialog itself. It is final and package-visible,
     * so classes in this package can call it but subclasses cannot replace it.
     */
    final void checkSubMember(int subjectid) {
        QueryStuOneSubMemberInput input = new QueryStuOneSubMemberInput();
        input.subjectid = subjectid;
        ApiSubscriber subscriber = new ApiSubscriber
                .ApiSubscriberBuilder<>(this, false).setListener(new SubMemberListener(this)).build();
        ApiClient.getInstance().queryStuOneSubMember(input.toMap())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    @Override
    public UniversalVideoView getVideoView() {
        // Returns the field as it stands; callers get null until videoView has been assigned.
        return videoView;
    }

}
