/*
 * Shows one homework question from a task: the question text, the student's answer results, the
 * knowledge point sections, a written explanation, a video and a listen control. parseArguments
 * reads the ids and the PaperQuestion from the arguments, and loadData requests the question.
 * onQuestionLoaded stores the member privileges and passes the converted detail to showDetail,
 * which fills each section in turn. The sections are added to, or toggled inside, views found in
 * setListeners, so those lookups must have run before a load completes. The last detail is kept so
 * refreshVideo can redraw the privilege-dependent sections when member status changes, and the
 * video's playing position is held across pause and resume.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.model.SubQuestionResult;
import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.MemberProxy;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.main.video.ViewCountWatchReport;
import edu.evbetra.student.module.task.api.input.GetTaskStudentQuestionInfoInput;
import edu.evbetra.student.module.task.api.response.GetTaskStudentQuestionInfoOutput;
import edu.evbetra.student.module.task.entity.PaperQuestion;
import edu.evbetra.student.module.task.entity.QuestionDetailVO;
import edu.evbetra.student.module.task.entity.StudentOneQuestionInfo;
import edu.evbetra.student.module.task.ui.PaperQuestionDetailActivity;
import edu.evbetra.student.module.task.ui.StudentVideoExplanationActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.VoicePlayer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeworkQuestionFragment extends BaseFragment {


    private long questionId;
    private long taskId;
    private boolean corrected;
    private String questionType;
    private View questionView;
    private com.universalvideoview.VideoHolder videoHolder;
    private UniversalVideoView universalVideo;
    private View videoSectionView;
    /**
     * True after the last request failed and false after a success; shouldRefreshData reports this
     * value.
     */
    private boolean loadFailed;


    /**
     * Must be non-null: parseArguments reads its tcs flag, and both the request and the answer
     * list use its subIndex.
     */
    private PaperQuestion paperQuestion;
    private boolean hasTcs;
    protected LinearLayout container;
    protected NestedScrollView scrollView;
    private View listenView;

    /**
     * Last loaded detail, null until the first success; refreshVideo, the video controller and the
     * knowledge point click handler read it later.
     */
    private QuestionDetailVO detail;
    private View kpsView;
    private View wkpsView;

    private View answerView;
    private View explanationView;
    /**
     * Playback position saved by pauseVideo. A value of 0 means nothing to restore, so a video
     * paused at its very start is not resumed.
     */
    private int savedPosition;
    /**
     * True while the video is fullscreen, or when the page was opened in landscape; setFullscreen
     * forwards a change only when the requested state differs from it.
     */
    private boolean videoHidden;
    /**
     * Height of the video area, taken the first time a video is shown in portrait; it stays 0
     * until then.
     */
    private int videoHeight;
    private VoicePlayer voicePlayer;
    private MemberProxy knowledgeApi;

    @Override
    protected void parseArguments(Bundle savedInstanceState) {
        // CORRECTED defaults to true when absent, and FORWARD_DATA must hold a PaperQuestion.
        Bundle bundle = getArguments();
        questionId = bundle.getLong("QUESTION_ID");
        taskId = bundle.getLong("taskid");
        questionType = bundle.getString("QUESTION_TYPE");
        corrected = bundle.getBoolean("CORRECTED", true);
        paperQuestion = (PaperQuestion) bundle.getSerializable("FORWARD_DATA");
        hasTcs = paperQuestion.tcs;
        Log.i("====_QuestionDetail", "mQuestionId=" + questionId);
        Log.i("====_QuestionDetail", "mTaskId=" + taskId);
        Log.i("====_QuestionDetail", "mQuestionType=" + questionType);
        // The host must be a PaperQuestionDetailActivity; its voice player is shared with this
        // page.
        voicePlayer = ((PaperQuestionDetailActivity) getActivity()).getVoicePlayer();
        knowledgeApi = new MemberProxy(getActivity());
    }

    @Override
    public void loadData() {
        loadQuestion();
    }

    @Override
    protected void initViews() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_show_homework;
    }

    private void loadQuestion() {
        // The request carries the sub-question index. Success goes to onQuestionLoaded and failure
        // goes to onLoadError.
        GetTaskStudentQuestionInfoInput input = new GetTaskStudentQuestionInfoInput(taskId, questionType, questionId, paperQuestion.subIndex);
        ApiProvider.getTaskApi().getTaskStudentQuestionInfo(input.toMap())
                .subscribe(ResponseObserver.subscribeWithError(this::onQuestionLoaded,
                        this::onLoadError));
    }

    private boolean isCorrected() {
        return corrected;
    }

    protected void loadSubQuestions(final QuestionDetailVO output) {
        // The answer list is parsed on a computation thread and the adapter is built on the main
        // thread. Errors are only logged, so the answer area stays empty when parsing fails.
        Observable.create(new ObservableOnSubscribe<List<SubQuestionResult>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SubQuestionResult>> e) throws Exception {
                // Finds the template of the question type whose id, as text, equals questionType;
                // with no match, qtypeId stays 0.
                int qtypeId = 0;
                List<QuestionType.Item> types = AppState.getLoginResponse().questionType.data;
                for (QuestionType.Item type : types) {
                    if (questionType.equals("" + type.id)) {
                        qtypeId = type.template;
                        break;
                    }
                }
                // Uncorrected answers are built with status 9 and corrected ones with status 1.
                int status = !isCorrected() ? 9 : 1;
                List<SubQuestionResult> list = HtmlUtils2.buildPaperResultList(getActivity().getApplicationContext(), output.answer, (List) output.sumarry,
                        questionType, qtypeId, status, "paper");
                List<SubQuestionResult> saveList = null;
                // Only the requested sub-question is shown when it exists
                try {
                    // subIndex is 1-based, so subIndex 2 keeps only list item 1. An index outside
                    // the list, such as subIndex 0 giving get(-1), throws and leaves saveList
                    // null, so the whole list is shown.
                    SubQuestionResult result = list.get(paperQuestion.subIndex - 1);
                    saveList = new ArrayList<>();
                    saveList.add(result);
                } catch (Exception e1) {

                }
                e.onNext(saveList == null ? list : saveList);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<SubQuestionResult>>() {
                    @Override
                    public void accept(List<SubQuestionResult> subQuestionResults) {
                        StudentOneQuestionInfo info = new StudentOneQuestionInfo();
                        info.qid = questionId;
                        info.taskId = taskId;
                        info.type = questionType;
                        // Copies each wkps entry into a map with knowledgeid and knowledgename
                        // keys; info.wkps stays unset when the detail has none.
                        if (output.wkps != null) {
                            info.wkps = new ArrayList<>();
                            for (GetTaskStudentQuestionInfoOutput.Kps kps : output.wkps) {
                                Map<String, String> map = new HashMap<>();
                                map.put("knowledgeid", kps.knowledgeid);
                                map.put("knowledgename", kps.knowledgename);
                                info.wkps.add(map);
                            }
                        }
                        SubQuestionAdapter adapter = SubQuestionAdapter.create(subQuestionResults, info, corrected, "paper");
                        // answerView is assigned in setListeners, which must have run before this
                        // callback arrives.
                        RecyclerView list = answerView.findViewById(R.id.student_answer_result_list);
                        list.setLayoutManager(new LinearLayoutManager(getActivity()));
                        list.setAdapter(adapter);
                    }
                })
                .subscribe(subQuestionResults -> {
                }, throwable -> Log.e("====_QuestionDetail", "loadSubQuestions failed", throwable));

    }

    public void onQuestionLoaded(GetTaskStudentQuestionInfoOutput ret) {
        // Privileges are set before showDetail because showVideo and showExplanation read canView
        // and canTry.
        MemberManager.getInstance().setPrivileges(ret.couldview, ret.couldtry);
        QuestionDetailVO detail = ret.convert();
        // Appends the sub-question title after the main content. For example, subIndex 2 with
        // title T adds <br/>(2)T.
        if (paperQuestion != null && paperQuestion.mSubQuestion != null && !TextUtils.isEmpty(paperQuestion.mSubQuestion.getTitle())) {
            detail.content = detail.content + "<br/>(" + paperQuestion.subIndex + ")" + paperQuestion.mSubQuestion.getTitle();
        }
        showDetail(detail);
        loadFailed = false;
    }

    public void onLoadError(Throwable th) {
        // The failure notice shows only when this page is visible; the loading indicator is
        // dismissed either way.
        loadFailed = true;
        if (getUserVisibleHint()) {
            AppUtils.showClassNoticeFailed(getActivity().getApplicationContext());
        }
        dismissLoading();
    }

    @Override
    public void setListeners() {
        // A visible page hides its content and shows loading until showDetail reveals it.
        if (getUserVisibleHint()) {
            rootView.setVisibility(View.INVISIBLE);
            showLoading();
        }
        scrollView = rootView.findViewById(R.id.sv_base_homework);
        container = (LinearLayout) rootView.findViewById(R.id.ll_container);
        questionView = rootView.findViewById(R.id.homework_question);
        answerView = rootView.findViewById(R.id.homework_answer);
        // Opening in landscape counts as the video already being hidden, for the comparison in
        // setFullscreen.
        videoHidden = Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
        // Each member change redraws the privilege-dependent sections; refreshVideo does nothing
        // until a detail has loaded.
        MemberManager.getInstance().getMemberLiveData().observe(this, member -> {
            refreshVideo();
        });
    }

    public void pauseVideo() {
        // Saves the position only while the video is playing, so pausing an already paused video
        // keeps the earlier savedPosition.
        if (universalVideo != null && universalVideo.isPlaying()) {
            savedPosition = universalVideo.getCurrentPosition();
            universalVideo.pause();
        }
    }

    public void resumeVideo() {
        // savedPosition is reset after seeking, so a second resume without a new pause does
        // nothing.
        if (universalVideo != null && savedPosition != 0) {
            universalVideo.seekTo(savedPosition);
            universalVideo.start();
            savedPosition = 0;
        }
    }

    public void enableAutoRotation() {
        if (universalVideo != null) {
            universalVideo.setAutoRotation(true);
        }
    }

    @Override
    protected boolean shouldRefreshData() {
        return loadFailed;
    }

    public void disableAutoRotation() {
        if (universalVideo != null) {
            universalVideo.setAutoRotation(false);
        }
    }

    public void setFullscreen(boolean landscape) {
        // Forwards only a real change. For example, with videoHidden true, setFullscreen(true)
        // does nothing.
        if (videoHidden != landscape) {
            if (universalVideo != null) {
                universalVideo.setFullscreen(landscape);
            }
        }
    }


    private void showDetail(QuestionDetailVO output) {
        // detail is stored first because the video controller and the knowledge point click
        // handler read it. showVideo runs before showKps, so in the container the video section
        // comes before the kps section.
        detail = output;
        showContent(output);
        loadSubQuestions(output);
        showWkps(output);
        showExplanation(output);
        showVideo(output);
        showListen(output);
        showKps(output);
        // A visible page reveals its content after 500 ms; a hidden page shows it at once.
        if (getUserVisibleHint()) {
            rootView.postDelayed(() -> {
                dismissLoading();
                rootView.setVisibility(View.VISIBLE);
            }, 500);
        } else {
            dismissLoading();
            rootView.setVisibility(View.VISIBLE);
        }
    }

    private void showContent(QuestionDetailVO output) {
        WebView questionContent = (WebView) questionView.findViewById(R.id.question_content);
        questionContent.setFocusable(false);
        // Every ∥ in the content becomes // before loading. The base URL points at the bundled
        // formula assets, so relative references in the HTML resolve there.
        questionContent.loadDataWithBaseURL("file:///android_asset/formula/", output.content.replaceAll("∥", "//"), "text/html", "UTF-8", null);
        TextView level = (TextView) questionView.findViewById(R.id.question_level);
        // Level 0 leaves the label's visibility unchanged. A nonzero level outside 1 to 3 makes
        // the label visible with whatever text it already had.
        if (output.level != 0) {
            level.setVisibility(View.VISIBLE);
        }
        if (output.level == 1) {
            level.setText(R.string.easy_level);
        } else if (output.level == 2) {
            level.setText(R.string.middle_level);
        } else if (output.level == 3) {
            level.setText(R.string.difficult_levle);
        }
    }


    private void showListen(QuestionDetailVO output) {
        listenView = rootView.findViewById(R.id.listen_question);
        // When the flag check fails the view is hidden. Otherwise the shared voice player is bound
        // to it with the audio URL and duration.
        if (HomeworkUtils.isFlagSet(output.flag)) {
            listenView.setVisibility(View.VISIBLE);
            voicePlayer.bindVideoItem(listenView, output.listenurl, output.duration);
            listenView.requestFocus();
        } else {
            listenView.setVisibility(View.GONE);
        }
    }

    private void showKps(QuestionDetailVO output) {
        // The kps section is appended to the main container, while the wkps section goes into the
        // fl_kps_container frame.
        kpsView = addKpsSection(output.kps, kpsView, container, R.string.kps_title);
    }

    private void showWkps(QuestionDetailVO output) {
        ViewGroup layout = (ViewGroup) findView(R.id.fl_kps_container);
        wkpsView = addKpsSection(output.wkps, wkpsView, layout, R.string.wkps_title);
    }

    /**
     * Replaces the given section view with a new list of knowledge points; returns the added view or null.
     */
    private View addKpsSection(List<GetTaskStudentQuestionInfoOutput.Kps> kpsList, View view, ViewGroup container, int title) {
        // Removing the previous view first keeps repeated calls, such as those from refreshVideo,
        // from stacking sections. With an empty list, the old section is only removed and null is
        // returned, which clears the caller's field.
        if (view != null) {
            container.removeView(view);
        }
        if (!AppUtils.isEmpty(kpsList)) {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_base_show_wkps, container, false);
            TextView titleView = rootView.findViewById(R.id.tv_rv_title);
            titleView.setText(title);
            container.addView(rootView);
            RecyclerView rv = rootView.findViewById(R.id.rv);
            rv.setLayoutManager(new LinearLayoutManager(getActivity()));
            KnowledgePointAdapter adapter = new KnowledgePointAdapter(kpsList);
            // Tapping a point opens the video explanation for it, with the subject taken from the
            // current detail.
            adapter.setListener(kps -> {
                Intent intent = new Intent(getActivity(), StudentVideoExplanationActivity.class);
                intent.putExtra("kpid", kps.knowledgeid);
                intent.putExtra("knowledge_name", kps.knowledgename);
                intent.putExtra("subjectid", detail.subjectid);
                startActivity(intent);
            });
            rv.setAdapter(adapter);
            return rootView;
        }
        return null;
    }

    protected void showVideo(QuestionDetailVO output) {
        // Without a video URL nothing is added, and videoSectionView keeps its previous value.
        if (!TextUtils.isEmpty(output.videourl)) {
            // Non-members get a cover image whose play button opens the purchase dialog, passing
            // the negation of canTry.
            if (!MemberManager.getInstance().canView()) {
                videoSectionView = inflateLayout(R.layout.fragment_base_show_homework_no_video);
                ImageView play = (ImageView) videoSectionView.findViewById(R.id.iv_video_play);
                play.setOnClickListener(v ->
                        knowledgeApi.showPurchaseDialog(output.subjectid, !MemberManager.getInstance().canTry()));
                ImageView picture = (ImageView) videoSectionView.findViewById(R.id.iv_video_bg);
                picture.setImageResource(SubjectManager.getInstance().getCoverResId(output.subjectid, false));
            } else {
                videoSectionView = inflateLayout(getVideoLayout());
                ViewCountWatchReport videoController = createVideoController();
                videoController.addTarget(output.videourl);
                videoHolder = AppUtils.createVideoHolder(videoSectionView, videoController, output.videourl, output.subjectid);
                // The holder is built from the controller and then set back on it, so each refers
                // to the other.
                videoController.setVideoHolder(videoHolder);
                // Records the height once, and only in portrait; later calls keep the first value.
                if ((videoHeight == 0) &&
                        Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                    videoHeight = videoHolder.videoPart.getLayoutParams().height;
                }
                universalVideo = videoHolder.videoView;
            }
            // inflateLayout returns null for layout 0, hence the check.
            if (videoSectionView != null) {
                container.addView(videoSectionView);
            }
        }
    }


    private View inflateLayout(@LayoutRes int layout) {
        // Views are inflated without being attached, so the caller decides where they are added.
        if (layout != 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            return layoutInflater.inflate(layout, container, false);
        }
        return null;
    }


    protected void showExplanation(QuestionDetailVO output) {
        // The explanation section belongs to the fixed layout and is only toggled, never re-added.
        explanationView = rootView.findViewById(R.id.homework_text);
        if (TextUtils.isEmpty(output.explanation)) {
            explanationView.setVisibility(View.GONE);
        } else {
            explanationView.setVisibility(View.VISIBLE);
            // Non-members see a locked panel. Its prompt reads check_member in red when trying is
            // not allowed, reads free_try in yellow otherwise, and is hidden for retail logins.
            // Tapping the section opens the purchase dialog.
            if (!MemberManager.getInstance().canView()) {
                explanationView.findViewById(R.id.ll_solve_text).setVisibility(View.GONE);
                explanationView.findViewById(R.id.ll_no_member).setVisibility(View.VISIBLE);
                TextView checkMember = (TextView) explanationView.findViewById(R.id.tv_member);
                Resources resources = getActivity().getResources();
                if (!MemberManager.getInstance().canTry()) {
                    checkMember.setText(R.string.check_member);
                    checkMember.setTextColor(resources.getColor(R.color.class_line_chart_red));
                } else {
                    checkMember.setText(R.string.free_try);
                    checkMember.setTextColor(resources.getColor(R.color.shape_color_yellow));
                }
                if (AppState.getLoginResponse().isRetail()) {
                    checkMember.setVisibility(View.GONE);
                }
                explanationView.setOnClickListener(v -> knowledgeApi.showPurchaseDialog(output.subjectid, !MemberManager.getInstance().canTry()));
            } else {
                // The click listener is cleared because this same view may still hold the purchase
                // listener from an earlier non-member render.
                explanationView.setOnClickListener(null);
                explanationView.findViewById(R.id.ll_solve_text).setVisibility(View.VISIBLE);
                explanationView.findViewById(R.id.ll_no_member).setVisibility(View.GONE);
                WebView wb = (WebView) explanationView.findViewById(R.id.question_text_content);
                Map<String, String> variableMap = new HashMap<>();
                variableMap.put("tail_class", "question solve_text_fill");
                String html = AppUtils.buildHtmlPage(output.explanation, variableMap);
                wb.loadDataWithBaseURL("file:///android_asset/formula/", html, "text/html", "UTF-8", null);
            }
        }
    }

    private ViewCountWatchReport createVideoController() {
        ViewCountWatchReport controller = null;
        // Returns null when no detail is loaded. Both callers of showVideo run only after detail
        // has been set.
        if (detail != null) {
            Long id = null;
            // A taskId of 0 or less is reported as a null id.
            if (taskId > 0) {
                id = taskId;
            }
            controller = new ViewCountWatchReport(detail.subjectid, "question", id) {
                @Override
                public void onFullscreenChanged(boolean fullscreen) {
                    super.onFullscreenChanged(fullscreen);
                    View splitView = videoSectionView.findViewById(R.id.view_split);
                    // Entering fullscreen hides every section around the video and sets
                    // videoHidden. Leaving fullscreen restores those sections, showing the
                    // explanation only when the detail has text.
                    if (fullscreen) {
                        rootView.findViewById(R.id.no_video).setVisibility(View.GONE);
                        videoSectionView.findViewById(R.id.sp2).setVisibility(View.GONE);
                        if (explanationView != null) {
                            explanationView.setVisibility(View.GONE);
                        }
                        if (listenView != null) {
                            listenView.setVisibility(View.GONE);
                        }
                        videoSectionView.findViewById(R.id.tv_question_video_title).setVisibility(View.GONE);
                        if (splitView != null) {
                            splitView.setVisibility(View.GONE);
                        }
                        if (kpsView != null) {
                            kpsView.setVisibility(View.GONE);
                        }
                        videoHidden = true;
                    } else {
                        rootView.findViewById(R.id.no_video).setVisibility(View.VISIBLE);
                        videoSectionView.findViewById(R.id.sp2).setVisibility(View.VISIBLE);
                        videoSectionView.findViewById(R.id.tv_question_video_title).setVisibility(View.VISIBLE);
                        if (listenView != null) {
                            listenView.setVisibility(View.VISIBLE);
                        }
                        if (splitView != null) {
                            splitView.setVisibility(View.VISIBLE);
                        }
                        if (explanationView != null) {
                            if (detail != null && !TextUtils.isEmpty(detail.explanation)) {
                                explanationView.setVisibility(View.VISIBLE);
                            }else{
                                explanationView.setVisibility(View.GONE);
                            }
                        }
                        if (kpsView != null) {
                            kpsView.setVisibility(View.VISIBLE);
                        }
                        videoHidden = false;
                        // After a 200 ms delay, the page scrolls to its bottom once the restored
                        // sections are back.
                        AppUtils.runOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        }, 200);
                    }
                }
            };
        }
        return controller;
    }

    @LayoutRes
    private int getVideoLayout() {
        return R.layout.fragment_base_show_homework_solve_video;
    }

    public void refreshVideo() {
        // The video section is removed and rebuilt because it is appended, not toggled; showWkps
        // removes its own old section.
        if (container != null && videoSectionView != null) {
            container.removeView(videoSectionView);
        }
        if (detail != null) {
            // Reruns only the sections that depend on member privileges.
            showExplanation(detail);
            showVideo(detail);
            showWkps(detail);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing saves the position that onResume restores.
        pauseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVideo();
    }
}
