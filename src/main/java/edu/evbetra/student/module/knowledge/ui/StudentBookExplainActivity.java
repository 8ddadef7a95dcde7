/*
 * Plays the explanation videos for one textbook unit and offers three levels of practice
 * questions. initViews reads the unit's ids from the intent. fetchLesson requests the lesson
 * detail on every resume, and also whenever the member data changes while viewing is allowed.
 * showLesson then fills the title, the video list and player, the level stars and the chapter tag,
 * and sorts the quiz questions into three level lists. Tapping a level sends that list's question
 * ids through fetchQuestions. openHomework turns the answer into a Homework2 off the main thread
 * and opens DoingHomeWorkActivity with a TaskInfo built from this screen's ids, description and
 * levels.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.MemberProxy;
import edu.evbetra.student.module.knowledge.api.input.FetchStuYjLessoninput;
import edu.evbetra.student.module.knowledge.api.input.QueryStuLessonQuestionInput;
import edu.evbetra.student.module.knowledge.entity.ChapterInfo;
import edu.evbetra.student.module.knowledge.entity.OneQuestionDetailInfo;
import edu.evbetra.student.module.knowledge.entity.QuestionInfo;
import edu.evbetra.student.module.knowledge.entity.YjLessonDetailInfo;
import edu.evbetra.student.module.knowledge.ui.adapter.VideoListAdapter;
import edu.evbetra.student.module.main.video.ViewCountWatchReport;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.ui.BaseVideoActivity;
import edu.evbetra.student.module.task.QuestionFactory;
import edu.evbetra.student.module.task.entity.Homework2;
import edu.evbetra.student.module.task.ui.DoingHomeWorkActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.LogUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讲解页面
 *
 */
public class StudentBookExplainActivity extends BaseVideoActivity implements View.OnClickListener {

    private WebView mathWebView;
    private UniversalVideoView videoView;
    private ViewCountWatchReport playerController;
    private android.widget.TextView mLessonTitle;
    private TextView chapterView;

    private String verId;
    private String subjectId;
    private String gradeId;
    private String volId;
    private String unitId;
    private String knowledgeDesc;
    /**
     * True when SubjectManager reports the subject as retail. It hides the star row.
     */
    private boolean subjectLocked;

    private View basisView;
    private View consolidationView;
    private View improveView;

    private android.widget.ImageView mClickView;
    private VideoListAdapter videoAdapter;

    private MemberProxy memberProxy;
    /**
     * Records the playback position when the user leaves through the back arrow.
     */
    private int savedPosition;
    /**
     * Held in basis, consolidation, improve order, so index level-1 maps levels 1 to 3 onto these
     * views.
     */
    final List<ImageView> starViews = new ArrayList<>();
    /**
     * Levels from the last response. They are both shown as stars and passed on as TaskInfo args.
     */
    final ArrayList<Integer> levelList = new ArrayList<>();

    /**
     * Rebuilt by showLesson from the quiz JSON, then split into the three lists below that onClick
     * reads.
     */
    private List<QuestionInfo> allQuestions = new ArrayList<>();
    private List<QuestionInfo> basisQuestions = new ArrayList<>();
    private List<QuestionInfo> consolidationQuestions = new ArrayList<>();
    private List<QuestionInfo> improveQuestions = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_book_explain;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(view -> {
            // The position is taken before pausing, so it reflects where the video stood when the
            // user left.
            if (videoView != null && videoView.isPlaying()) {
                savedPosition = videoView.getCurrentPosition();
                videoView.pause();
            }
            finish();
        });
        ((android.widget.TextView) findViewById(R.id.student_title_content)).setText(R.string.student_yj_lesson);
    }

    @Override
    protected void loadData() {
        super.loadData();
        findViewById(R.id.homework_detail_float_back).setVisibility(View.GONE);
        mathWebView = (WebView) findViewById(R.id.math_view);
        // subjectLocked must already be set by initViews for this visibility to be right.
        findViewById(R.id.ll_stars).setVisibility(subjectLocked ? View.GONE : View.VISIBLE);
        mLessonTitle = (android.widget.TextView) findViewById(R.id.lesson_title);
        mClickView = (android.widget.ImageView) findViewById(R.id.click_view);
        mClickView.setOnClickListener(this);
        mClickView.setBackgroundResource(SubjectManager.getInstance().getCoverResId(SubjectManager.parseLong(subjectId), true));
        // Cleared first so the list holds exactly these three views, at indices 0 to 2.
        starViews.clear();
        starViews.add((ImageView) findViewById(R.id.star_basis));
        starViews.add((ImageView) findViewById(R.id.star_consolidation));
        starViews.add((ImageView) findViewById(R.id.star_improve));

        chapterView = (TextView) findViewById(R.id.tv_chapter);

        basisView = findViewById(R.id.view_basis);
        basisView.setOnClickListener(this);
        consolidationView = findViewById(R.id.view_consolidation);
        consolidationView.setOnClickListener(this);
        improveView = findViewById(R.id.view_improve);
        improveView.setOnClickListener(this);

        RecyclerView videoList = (RecyclerView) findViewById(R.id.rv_video);
        videoList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // The adapter's selected position decides which video the player switches to.
        videoAdapter = new VideoListAdapter(null, videoInfo -> {
            if (playerController != null) {
                playerController.selectVideo(videoAdapter.getSelectedPosition());
            }
        });
        videoList.setNestedScrollingEnabled(false);
        videoList.setAdapter(videoAdapter);
        // This listener replaces the one set on the same view above, so a tap on the cover opens
        // the purchase dialog. The second argument is true when the member cannot try.
        findViewById(R.id.click_view).setOnClickListener(view -> memberProxy.showPurchaseDialog(Integer.valueOf(subjectId), !MemberManager.getInstance().canTry()));
        // The lesson is loaded only once MemberManager says viewing is allowed.
        MemberManager.getInstance().getMemberLiveData().observe(this, member -> {
            if (MemberManager.getInstance().canView()) {
                fetchLesson();
            }
        });

        // Each return to the front fetches again, so videos and stars reflect the latest data.
        getLifecycle().addObserver((GenericLifecycleObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                fetchLesson();
            }
        });
    }

    private void fetchLesson() {
        // The request is built from the ids that initViews read from the intent.
        FetchStuYjLessoninput input = new FetchStuYjLessoninput();
        input.subjectid = subjectId;
        input.gradeid = gradeId;
        input.textbookverid = verId;
        input.textbookvolid = volId;
        input.textbookunitid = unitId;
        ApiProvider.getKnowLedgeApi().fetchStudentYjLesson(input.toMap())
                .subscribe(ResponseObserver.subscribeWithError(this::showLesson, error -> {
                    ToastUtils.showToast(getApplicationContext(), R.string.get_yj_lesson_book_failed);
                    LogUtils.logException(error);
                }));
    }

    private void showLesson(YjLessonDetailInfo response) {

        // A showview of 0 means there is nothing to show, so the screen toasts and closes.
        if(response.getShowview() == 0){
            ToastUtils.showToast(getApplicationContext(),R.string.have_no_lesson_course);
            finish();
            return;
        }

        // Privileges from the response are stored in MemberManager before the view is filled.
        MemberManager.getInstance().setPrivileges(response.couldview, response.couldtry);
        if (subjectLocked) {
        }
        mLessonTitle.setText(response.getName());

        List<VideoInfo> videos = new ArrayList<>();
        videos.addAll(HomeworkUtils.parseVideoList(response.getVideoobjlist()));
        // With no videos, only the cover stays visible. Otherwise the player is created once and
        // reused.
        if (videos.size() == 0) {
            mClickView.setVisibility(View.VISIBLE);
        } else {
            mClickView.setVisibility(View.GONE);
            initPlayer();
            // This keeps the video the user already selected across reloads and falls back to the
            // first video.
            String selectedUrl = videoAdapter.getSelectedUrl();
            if (TextUtils.isEmpty(selectedUrl)) {
                selectedUrl = videos.get(0).url;
            }
            com.universalvideoview.VideoHolder holder = AppUtils.createVideoHolder(findViewById(R.id.video_part),
                    playerController, selectedUrl, SubjectManager.parseLong(subjectId));
            videoView = holder.videoView;
            playerController.setVideos(videos);
            playerController.setVideoHolder(holder);
            videoAdapter.setItems(videos);
        }

        levelList.clear();
        levelList.addAll(response.getLevel_list());
        if (!AppUtils.isEmpty(levelList)) {
            // Example: a level_list of [1, 3] lights the basis and improve stars. Values outside 1
            // to 3 are ignored.
            for (int level : levelList) {
                if (level >= 1 && level<= 3) {
                    starViews.get(level-1).setImageResource(R.drawable.star);
                }
            }
        }

        if (!AppUtils.isEmpty(response.getSgttaglist_name())) {
            ChapterInfo tag = response.getSgttaglist_name().get(0);
            chapterView.setVisibility(View.VISIBLE);
            // Example: "Unit 1>>Lesson 2" becomes "Lesson 2". Only the text after the first ">>"
            // is kept. The first tag must hold at least one string.
            String chapterTag = tag.sgttag_string.get(0);
            int pos = chapterTag.indexOf(">>");
            if (pos != -1) {
                chapterTag = chapterTag.substring(pos + 2);
            }
            chapterView.setText(chapterTag);
        } else {
            chapterView.setVisibility(View.GONE);
        }

        knowledgeDesc = response.getKnowledgedesc();

        try {
            allQuestions.clear();
            // The quiz JSON must hold questionList[0][1] as an array of objects, each with an id
            // and a level. If parsing throws, allQuestions has been cleared but the three level
            // lists keep their previous contents.
            JSONObject quizContent = new JSONObject(response.getQuizcontent());
            JSONArray questionGroup = quizContent.getJSONArray("questionList").getJSONArray(0).getJSONArray(1);

            for (int i = 0; i < questionGroup.length(); i++) {
                QuestionInfo info = new QuestionInfo();
                info.id = questionGroup.getJSONObject(i).getLong("id");
                info.level = questionGroup.getJSONObject(i).getInt("level");
                allQuestions.add(info);
            }

            basisQuestions.clear();
            consolidationQuestions.clear();
            improveQuestions.clear();
            if (allQuestions.size() > 0) {
                for (QuestionInfo question : allQuestions) {
                    // Level 1 goes to basis and level 2 to consolidation. Every other value, 3
                    // included, goes to improve.
                    if (question.level == 1) {
                        basisQuestions.add(question);
                    } else if (question.level == 2) {
                        consolidationQuestions.add(question);
                    } else {
                        improveQuestions.add(question);
                    }
                }
            }

        } catch (Exception ignore) {
        }
    }

    private void openHomework(OneQuestionDetailInfo detail) {
        // Each question in questionlist is converted with QuestionFactory and the results are
        // collected into one list, which becomes the forward intent. This work runs on the
        // computation scheduler, and the result arrives on the main thread, where any error shows
        // a toast and is logged.
        Observable.just(detail)
                .map(input -> input.questionlist)
                .flatMap(Observable::fromIterable)
                .map(QuestionFactory::fromQuestionInfo)
                .toList(ArrayList::new)
                .map(questions -> createForwardIntent(detail, questions))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((intent, throwable) -> {
                    if (throwable != null) {
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_lesson_question_failed);
                        LogUtils.logException(throwable);
                        return;
                    }
                    startActivity(intent);
                });
    }

    /**
     * subjectId must parse as an integer. taskid 0 and setBook mark this as practice from the book
     * rather than an assigned task, and the detail's canview flag is also written into
     * MemberManager.
     */
    private Intent createForwardIntent(OneQuestionDetailInfo detail, ArrayList questions) {
        Intent intent = new Intent(this, DoingHomeWorkActivity.class);
        Homework2 homework = new Homework2();
        homework.setQuestions(questions);
        TaskInfo info = new TaskInfo();
        info.subjectId = Integer.valueOf(subjectId);
        info.taskid = 0L;
        info.unitId = unitId;
        info.knowledgedesc = knowledgeDesc;
        info.args = levelList;
        MemberManager.getInstance().setCanView(detail.canview?1:0);
        info.setBook();

        intent.putExtra("FORWARD_DATA", homework);
        intent.putExtra("TASK_INFO", info);
        return intent;
    }

    private void initPlayer() {
        if (playerController == null) {
            // Created only once. Later showLesson calls reuse it with a new video holder.
            playerController = new ViewCountWatchReport(Integer.valueOf(subjectId), "yjlesson") {
                @Override
                public void onFullscreenChanged(boolean isFullscreen) {
                    super.onFullscreenChanged(isFullscreen);
                    ViewGroup root = (ViewGroup) StudentBookExplainActivity.this.findViewById(R.id.root_view);
                    int count = root.getChildCount();
                    for (int i = 0; i < count; ++i) {
                        View child = root.getChildAt(i);
                        // 全屏时只保留视频区域
                        boolean hidden = isFullscreen && child.getId() != R.id.video_part;
                        child.setVisibility(hidden ? View.GONE : View.VISIBLE);
                    }
                    // Leaving fullscreen makes every child visible again, including the cover, so
                    // the cover is hidden again when videos exist.
                    if (!isFullscreen && videoAdapter.getItemCount() > 0) {
                        mClickView.setVisibility(View.GONE);
                    }
                }
            };
        }
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // All ids stay strings. subjectId is parsed only where an integer is needed.
        verId = intent.getStringExtra("verid");
        subjectId = intent.getStringExtra("subjectid");
        gradeId = intent.getStringExtra("gradeid");
        volId = intent.getStringExtra("volid");
        unitId = intent.getStringExtra("unitid");
        Log.i("====_StudentBook", String.format("mVerid=%s, mSubjectid=%s, mGradeid=%s, mVolid=%s, mUnitid=%s, \n",
                verId,
                subjectId,
                gradeId,
                volId,
                unitId));
        intent.getStringExtra("from");
        this.subjectLocked = false;
        try {
            // If subjectId does not parse, the error is logged and subjectLocked stays false.
            this.subjectLocked |= SubjectManager.getInstance().isRetailSubject(Integer.valueOf(subjectId));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        this.memberProxy = new MemberProxy(getHostActivity());
    }

    @Override
    public UniversalVideoView getVideoView() {
        // This stays null until showLesson creates a video holder.
        return this.videoView;
    }

    @Override
    public void onClick(final View v) {
        // An unhandled view id leaves this null, which falls into the empty-list toast below.
        List<QuestionInfo> currentQuestions = null;
        switch (v.getId()) {
            case R.id.view_basis:
                currentQuestions = basisQuestions;
                break;
            case R.id.view_consolidation:
                currentQuestions = consolidationQuestions;
                break;
            case R.id.view_improve:
                currentQuestions = improveQuestions;
                break;
        }
        if (AppUtils.isEmpty(currentQuestions)) {
            Toast.makeText(getApplicationContext(), R.string.have_no_lesson_question, Toast.LENGTH_SHORT).show();
            return;
        }

        // 获取每一个level的问题的id，最后按照参数的形式：[id1,id2]这种的进行发送
        List<Long> idList = Observable.fromIterable(currentQuestions)
                .map(questionInfo -> questionInfo.id)
                .toList()
                .blockingGet();
        QueryStuLessonQuestionInput input = new QueryStuLessonQuestionInput();
        input.subjectid = subjectId;
        // List.toString produces the bracketed form, for example "[101, 102]".
        input.qidlist = idList.toString();
        fetchQuestions(input);
    }
    private void fetchQuestions(QueryStuLessonQuestionInput input) {
        // On success the questions open as homework. On failure the resource message is shown.
        ResponseObserver<OneQuestionDetailInfo> observer = new ResponseObserver.Builder<OneQuestionDetailInfo>()
                .setSuccessCallback(this::openHomework)
                .setErrorRes(R.string.fetch_lesson_question_failed)
                .build();
        ApiProvider.getKnowLedgeApi().fetchStuLessonQuestion(input.toMap()).subscribe(observer);
    }
}
