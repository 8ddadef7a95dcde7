/*
 * Shows one homework question with the student's answers, knowledge points, a text explanation and
 * an explanation video. With a zero task id and a serialized question in the arguments, that
 * question is converted locally; otherwise the detail is fetched from the task API, which also
 * updates membership privileges. showDetail then fills each section in turn and reveals the root
 * view, and membership changes observed in setListeners rebuild the explanation, video and
 * knowledge sections. The host activity must be a QuestionDetailActivity, which supplies the voice
 * player, and public methods let a caller toggle fullscreen, pause and resume, and auto-rotation
 * of the video.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.model.SubQuestionResult;
import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.MemberProxy;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.main.video.ViewCountWatchReport;
import edu.evbetra.student.module.task.api.input.GetTaskStudentQuestionInfoInput;
import edu.evbetra.student.module.task.api.response.GetTaskStudentQuestionInfoOutput;
import edu.evbetra.student.module.task.entity.QuestionDetail;
import edu.evbetra.student.module.task.entity.QuestionDetailVO;
import edu.evbetra.student.module.task.entity.RQuestoin;
import edu.evbetra.student.module.task.entity.StudentOneQuestionInfo;
import edu.evbetra.student.module.task.ui.adapter.KnowledgePointAdapter;
import edu.evbetra.student.module.task.ui.adapter.SubQuestionAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.IntegralService;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.function.Callback;
import edu.evbetra.student.utils.VoicePlayer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeworkQuestionFragment extends BaseFragment {

    /**
     * Holder returned by AppUtils.createVideoHolder; its videoPart and videoView fields are read
     * right after it is built in showVideo.
     */
    private com.universalvideoview.VideoHolder videoController;
    /**
     * Tracks whether the video is fullscreen; it is seeded from landscape orientation in
     * setListeners and updated by the fullscreen callback, so setFullscreen forwards only actual
     * changes.
     */
    private boolean fullscreen;
    protected LinearLayout container;
    private View questionView;
    private View answerView;
    private View kpsView;
    private View wkpsView;
    private View videoView;
    private View explanationView;
    /**
     * Position saved by pauseVideo; 0 means nothing to restore, so resumeVideo skips seeking while
     * it is 0.
     */
    private int playbackPosition;
    /**
     * Portrait height of the video area, taken from the first video holder built in portrait and
     * left unchanged after that; it stays 0 until then.
     */
    private int videoHeight;
    /**
     * True when any forwarded sub-question has tcs equal to 1.
     */
    private boolean hasTcs;
    private long questionId;
    private long taskId;
    private String questionType;
    /**
     * Defaults to true when the argument is absent; isShowAnswer needs it to be true before
     * answers are shown.
     */
    private boolean corrected;

    private UniversalVideoView universalVideoView;
    protected NestedScrollView scrollView;
    /**
     * Question passed in by the caller; with a zero task id it replaces the network fetch.
     */
    private RQuestoin forwardData;
    /**
     * Set on a failed fetch and cleared on success; shouldRefreshData returns it.
     */
    private boolean loadFailed;
    /**
     * Last detail shown; it is set by showDetail and read by the video callback, the
     * knowledge-point click handler, isShowAnswer and refreshExplanation.
     */
    private QuestionDetailVO questionDetail;
    private VoicePlayer listenPlayer;
    private View listenView;
    private MemberProxy knowledgeApi;
    /**
     * Automatic retries left after a failed fetch; it is reset to 3 on argument parsing and on
     * every successful response.
     */
    private int retryCount;

    @Override
    protected void parseArguments(Bundle savedInstanceState) {
        Bundle args = getArguments();
        questionId = args.getLong("QUESTION_ID");
        taskId = args.getLong("taskid");
        questionType = args.getString("QUESTION_TYPE");
        corrected = args.getBoolean("CORRECTED", true);
        forwardData = (RQuestoin) args.getSerializable("FORWARD_DATA");
        // Without a task the type comes from the forwarded question, so the local branch and the
        // template lookup in loadAnswerResult use the same type.
        if (taskId == 0 && forwardData != null) {
            questionType = forwardData.qtype;
        }
        hasTcs = false;
        // ORs the flag over every sub-question; a null question or a null results list leaves it
        // false.
        if (forwardData != null && forwardData.results != null) {
            for (RQuestoin.RSubQuestion sub : forwardData.results)
                hasTcs |= sub.tcs == 1;
        }
        Log.i("====_QuestionDetail", "mQuestionId=" + questionId);
        Log.i("====_QuestionDetail", taskId + "");
        Log.i("====_QuestionDetail", "mQuestionType=" + questionType);
        retryCount = 3;
        // This cast throws if the fragment is hosted by any other activity.
        listenPlayer = ((QuestionDetailActivity) getActivity()).getVoicePlayer();
        knowledgeApi = new MemberProxy(getActivity());
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void loadData() {
        // Same condition as in parseArguments: a zero task id with forwarded data is shown without
        // a request.
        if (taskId == 0 && forwardData != null) {
            showDetail(new QuestionDetail().convert(forwardData));
        } else {
            loadQuestionDetail();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_show_homework;
    }

    @Override
    public void setListeners() {
        // When the page is visible, the root stays hidden behind the loading indicator until
        // showDetail reveals it.
        if (getUserVisibleHint()) {
            rootView.setVisibility(View.INVISIBLE);
            showLoading();
        }
        scrollView = (NestedScrollView) rootView.findViewById(R.id.sv_base_homework);
        container = (LinearLayout) rootView.findViewById(R.id.ll_container);
        questionView = rootView.findViewById(R.id.homework_question);
        answerView = rootView.findViewById(R.id.homework_answer);
        fullscreen = Configuration.ORIENTATION_LANDSCAPE ==
                getResources().getConfiguration().orientation;
        // Tied to this fragment's lifecycle; refreshExplanation does nothing useful until
        // questionDetail has been set.
        MemberManager.getInstance().getMemberLiveData().observe(this, member -> refreshExplanation());
    }

    private void loadQuestionDetail() {

        GetTaskStudentQuestionInfoInput input = new GetTaskStudentQuestionInfoInput(
                taskId,
                questionType,
                questionId,
                0
        );

        // The map step stores the response's view and try privileges before converting, so canView
        // and canTry in showVideo and showExplanation already reflect this response.
        ApiProvider.getTaskApi().getTaskStudentQuestionInfo(input.toMap())
                .map(new Function<GetTaskStudentQuestionInfoOutput, QuestionDetailVO>() {
                    @Override
                    public QuestionDetailVO apply(GetTaskStudentQuestionInfoOutput detail) throws Exception {
                        MemberManager.getInstance().setPrivileges(detail.couldview, detail.couldtry);
                        return detail.convert();
                    }
                })
                .doOnNext(new Consumer<QuestionDetailVO>() {
                    @Override
                    public void accept(QuestionDetailVO questionDetailVO) throws Exception {
                        // A successful response clears the failure flag and restores the full
                        // retry budget for any later failure.
                        loadFailed = false;
                        retryCount = 3;
                    }
                })
                .subscribe(ResponseObserver.subscribeWithError(
                        new Callback<QuestionDetailVO>() {
                            @Override
                            public void accept(QuestionDetailVO questionDetailVO) {
                                showDetail(questionDetailVO);
                            }
                        },
                        new Callback<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                loadFailed = true;

                                // Post-decrement trace from 3: the first three failures see 3, 2
                                // and 1, so each retries through loadData and leaves 2, 1 and 0. A
                                // fourth failure sees 0, does not retry and leaves -1. The toast
                                // check below is true from the third failure on, provided the page
                                // is visible.
                                if (retryCount-- > 0) {
                                    loadData();
                                }
                                if (retryCount <= 0 && getUserVisibleHint()) {
                                    AppUtils.showClassNoticeFailed(YjyxApplication.appContext);
                                }
                                dismissLoading();
                            }
                        }));
    }

    /**
     * 展示详情
     */
    private void showDetail(QuestionDetailVO detail) {
        // A response that arrives after the fragment has detached is dropped here.
        if (getActivity() == null) {
            return;
        }
        // Must be set before showVideo, because createVideoCallback returns null while
        // questionDetail is null.
        this.questionDetail = detail;

        // wkps go into fl_kps_container, while the video and then kps are appended to container in
        // this order, so kps end up below the video.
        showQuestionContent(detail);
        loadAnswerResult(detail);
        showWkps(detail);
        showExplanation(detail);
        showVideo(detail);
        showListenButton(detail);
        showKps(detail);

        // A visible page waits 500 ms before it is revealed; an off-screen page is revealed at
        // once.
        if (getUserVisibleHint()) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    rootView.setVisibility(View.VISIBLE);
                }
            }, 500);
        } else {
            dismissLoading();
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示知识点，当用户点击知识点的时候跳转到知识能力视频讲解页面
     */
    private void showKps(QuestionDetailVO detail) {
        showKpsSection(detail.kps, kpsView, container, R.string.kps_title, 1);
    }

    private void showWkps(QuestionDetailVO detail) {
        showKpsSection(detail.wkps, wkpsView, (ViewGroup) findView(R.id.fl_kps_container), R.string.wkps_title, 2);
    }

    /**
     * The kpsView parameter shadows the field: the old section passed in is removed first, and
     * index 1 or 2 picks whether the new view is stored in the kpsView or the wkpsView field. When
     * the list is empty no new view is added, and the field keeps its old reference.
     */
    private void showKpsSection(List<GetTaskStudentQuestionInfoOutput.Kps> kps, View kpsView, ViewGroup viewGroup, int stringId, int index) {

        if (kpsView != null) {
            viewGroup.removeView(kpsView);
        }

        if (!AppUtils.isEmpty(kps)) {
            kpsView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_base_show_wkps, viewGroup, false);
            if (index == 1) {
                this.kpsView = kpsView;
            } else if (index == 2) {
                wkpsView = kpsView;
            }
            ((TextView) kpsView.findViewById(R.id.tv_rv_title)).setText(stringId);
            viewGroup.addView(kpsView);
            RecyclerView kpsRv = (RecyclerView) kpsView.findViewById(R.id.rv);
            kpsRv.setLayoutManager(new LinearLayoutManager(getActivity()));
            KnowledgePointAdapter kpsAdapter = new KnowledgePointAdapter(kps);
            kpsAdapter.setListener(new KnowledgePointAdapter.KnowledgePointListener() {
                @Override
                public void onKpClick(GetTaskStudentQuestionInfoOutput.Kps kp) {
                    Intent intent = new Intent(getActivity(), StudentVideoExplanationActivity.class);
                    intent.putExtra("kpid", kp.knowledgeid);
                    intent.putExtra("knowledge_name", kp.knowledgename);
                    // Reads subjectid from the questionDetail field at click time, not from the
                    // list that was passed in.
                    intent.putExtra("subjectid", questionDetail.subjectid);
                    startActivity(intent);
                }
            });
            kpsRv.setAdapter(kpsAdapter);
        }
    }

    /**
     * 显示题目内容，包括题目内容，难易程度等
     */
    private void showQuestionContent(QuestionDetailVO detail) {
        WebView questionContent = (WebView) questionView.findViewById(R.id.question_content);
        questionContent.setFocusable(false);
        // The ∥ character is replaced with "//" before loading, and the formula asset folder
        // serves as the base URL for relative resources in the HTML.
        questionContent.loadDataWithBaseURL("file:///android_asset/formula/", detail.content.replaceAll("∥", "//"), "text/html", "UTF-8", null);

        TextView level = (TextView) questionView.findViewById(R.id.question_level);
        // Level 0 leaves the label's visibility as laid out; any other value shows it, but only
        // levels 1 to 3 set its text.
        if (detail.level != 0)
            level.setVisibility(View.VISIBLE);
        if (detail.level == 1)
            level.setText(R.string.easy_level);
        else if (detail.level == 2)
            level.setText(R.string.middle_level);
        else if (detail.level == 3)
            level.setText(R.string.difficult_levle);
    }

    private View inflateLayout(@LayoutRes int resId) {
        // A resource id of 0 yields null; otherwise the view is inflated against container without
        // attaching it, so the caller decides where it is added.
        return resId != 0 ? LayoutInflater.from(getActivity()).inflate(resId, container, false) : null;
    }

    @LayoutRes
    private int getVideoLayoutRes() {
        return R.layout.fragment_base_show_homework_solve_video;
    }

    private void showListenButton(QuestionDetailVO detail) {
        listenView = rootView.findViewById(R.id.listen_question);
        // The listen button is shown and bound to the audio URL and duration only when the
        // detail's flag is set; otherwise it is hidden.
        if (HomeworkUtils.isFlagSet(detail.flag)) {
            listenView.setVisibility(View.VISIBLE);
            listenPlayer.bindVideoItem(listenView, detail.listenurl, detail.duration);
            listenView.requestFocus();
        } else {
            listenView.setVisibility(View.GONE);
        }
    }

    protected void showVideo(QuestionDetailVO detail) {
        //显示答案讲解视频
        if (!TextUtils.isEmpty(detail.videourl)) {
            // Non-members get a placeholder whose play button opens the purchase dialog; its
            // second argument is true when a trial is no longer allowed.
            if (!MemberManager.getInstance().canView()) {
                videoView = inflateLayout(R.layout.fragment_base_show_homework_no_video);
                ((ImageView) videoView.findViewById(R.id.iv_video_play)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        knowledgeApi.showPurchaseDialog(detail.subjectid, !MemberManager.getInstance().canTry());
                    }
                });
                ((ImageView)videoView.findViewById(R.id.iv_video_bg)).setImageResource(SubjectManager.getInstance()
                        .getCoverResId(detail.subjectid,false));
            } else {
                videoView = inflateLayout(getVideoLayoutRes());
                // The report is built before the holder and then given the holder, so playback
                // events and the holder refer to each other.
                ViewCountWatchReport report = createVideoCallback();
                report.addTarget(detail.videourl);
                videoController = AppUtils.createVideoHolder(videoView, report, detail.videourl, detail.subjectid);
                report.setVideoHolder(videoController);
                // The height is captured only once and only in portrait, so a video built in
                // landscape never overwrites it.
                if (videoHeight == 0 && Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                    videoHeight = videoController.videoPart.getLayoutParams().height;
                }
                universalVideoView = videoController.videoView;
            }
            // Appended at the end of container; refreshExplanation removes the previous video
            // first so copies do not pile up.
            if (null != videoView) {
                container.addView(videoView);
            }
        }
    }

    protected ViewCountWatchReport createVideoCallback() {
        if (questionDetail == null) {
            return null;
        }
        return new ViewCountWatchReport(questionDetail.subjectid,"question",
                taskId > 0 ? taskId : null) {
            @Override
            public void onStart(MediaPlayer m) {
                super.onStart(m);

                // Playback that starts while the page is not the visible one is paused at once.
                if (!getUserVisibleHint()) {
                    m.pause();
                }
            }

            @Override
            public void onPlayback(MediaPlayer m) {
                super.onPlayback(m);
                // Each playback callback also grants integral under rule integralRule203.
                IntegralService.getInstance().grantIntegral(IntegralService.integralRule203);
            }

            @Override
            public void onFullscreenChanged(boolean full) {
                super.onFullscreenChanged(full);
                View sp = videoView.findViewById(R.id.view_split);
                // Going fullscreen hides every surrounding section so only the player remains;
                // leaving restores them. The explanation comes back only when its text is
                // non-empty.
                if (full) {
                    rootView.findViewById(R.id.no_video).setVisibility(View.GONE);
                    videoView.findViewById(R.id.sp2).setVisibility(View.GONE);
                    if (explanationView != null)
                        explanationView.setVisibility(View.GONE);
                    if (listenView != null)
                        listenView.setVisibility(View.GONE);
                    videoView.findViewById(R.id.tv_question_video_title).setVisibility(View.GONE);
                    if (sp != null)
                        sp.setVisibility(View.GONE);
                    if (kpsView != null)
                        kpsView.setVisibility(View.GONE);

                    fullscreen = true;
                } else {
                    rootView.findViewById(R.id.no_video).setVisibility(View.VISIBLE);
                    videoView.findViewById(R.id.tv_question_video_title).setVisibility(View.VISIBLE);
                    videoView.findViewById(R.id.sp2).setVisibility(View.VISIBLE);
                    if (listenView != null)
                        listenView.setVisibility(View.VISIBLE);
                    if (sp != null)
                        sp.setVisibility(View.VISIBLE);
                    if (explanationView != null) {
                        if (questionDetail != null && !TextUtils.isEmpty(questionDetail.explanation)) {
                            explanationView.setVisibility(View.VISIBLE);
                        } else {
                            explanationView.setVisibility(View.GONE);
                        }
                    }
                    if (kpsView != null)
                        kpsView.setVisibility(View.VISIBLE);

                    fullscreen = false;
                    // After the sections return, the scroll view jumps to the bottom 200 ms later,
                    // which is where the video sits in container.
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

    protected void showExplanation(QuestionDetailVO detail) {
        //若有答案讲解文本则显示
        explanationView = rootView.findViewById(R.id.homework_text);
        // An empty explanation hides the whole section, whatever the membership.
        if (TextUtils.isEmpty(detail.explanation)) {
            explanationView.setVisibility(View.GONE);
        } else {
            explanationView.setVisibility(View.VISIBLE);

            // Non-members see a locked panel instead of the text. The button reads check_member in
            // red once a trial is no longer allowed, and free_try in yellow otherwise. Retail
            // logins hide the button, but the whole section still opens the purchase dialog.
            if (!MemberManager.getInstance().canView()) {
                explanationView.findViewById(R.id.ll_solve_text).setVisibility(View.GONE);
                explanationView.findViewById(R.id.ll_no_member).setVisibility(View.VISIBLE);

                TextView tvMember = (TextView) explanationView.findViewById(R.id.tv_member);
                //判断添加免费作业按钮
                Resources resources = getActivity().getResources();
                if (!MemberManager.getInstance().canTry()) {
                    tvMember.setText(R.string.check_member);
                    tvMember.setTextColor(resources.getColor(R.color.class_line_chart_red));
                } else {
                    tvMember.setText(R.string.free_try);
                    tvMember.setTextColor(resources.getColor(R.color.shape_color_yellow));
                }
                if (AppState.getLoginResponse().isRetail()) {
                    tvMember.setVisibility(View.GONE);
                }
                explanationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        knowledgeApi.showPurchaseDialog(detail.subjectid, !MemberManager.getInstance().canTry());
                    }
                });
            } else {
                // Clears a purchase listener left from an earlier non-member render, since
                // refreshExplanation re-runs this after membership changes.
                explanationView.setOnClickListener(null);
                explanationView.findViewById(R.id.ll_solve_text).setVisibility(View.VISIBLE);
                explanationView.findViewById(R.id.ll_no_member).setVisibility(View.GONE);

                String htmlBody = detail.explanation;
                WebView latexWebView = (WebView) explanationView.findViewById(R.id.question_text_content);
                HashMap<String, String> tailClsMap = new HashMap<>();
                // The tail_class value is added as CSS classes by buildHtmlPage to style the item
                // as solve text.
                tailClsMap.put("tail_class", "question solve_text_fill");//后缀设置为css样式的class，标示item（如：题目，答案）所用
                String questionHtml = AppUtils.buildHtmlPage(htmlBody, tailClsMap);
                latexWebView.loadDataWithBaseURL("file:///android_asset/formula/", questionHtml, "text/html", "UTF-8", null);
            }
        }
    }

    private boolean isShowAnswer() {
        Log.i("====_QuestionDetail", "isShowAnswer: " + new Gson().toJson(questionDetail.sumarry));
        // Requires questionDetail to be set. Answers are shown only for corrected questions that
        // are not entirely right.
        return corrected && !checkAllCorrect(questionDetail.sumarry);
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    private boolean checkAllCorrect(Object summary) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(summary);
            for (RQuestoin.RSubQuestion result : (List<RQuestoin.RSubQuestion>) gson.fromJson(json,
                    new TypeToken<List<RQuestoin.RSubQuestion>>() {
                    }.getType())) {
                for (Boolean right : result.r) {
                    if (!right)
                        return false;
                }
            }
            return true;
        } catch (Exception exError) { // summary in another format
            // For a plain list, the answer is whether its third element is Boolean true; a shorter
            // list throws and ends up as false.
            if (summary instanceof List) {

                try {
                    return Boolean.valueOf(true).equals(((List) summary).get(2));
                } catch (Exception ignore) {
                }

            } else if (summary instanceof Map) {

                // For a map, it walks the maps under "results" and returns false on the first
                // entry that fails the check, and true if none does.
                try {
                    Map sum = (Map) summary;
                    for (Map item : (List<Map>) sum.get("results")) {
                        List listRight = (List) item.get("");
                        if (listRight.size() != 0 && !Double.valueOf(1).equals(item.get(""))) {
                            return false;
                        }
                    }
                    return true;
                } catch (Exception ignore) {
                }

            }
        }

        // Reached when no format could be read, so unreadable summaries count as not all correct.
        return false;
    }

    protected void loadAnswerResult(final QuestionDetailVO detail) {

        Observable.create(new ObservableOnSubscribe<List<SubQuestionResult>>() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void subscribe(final ObservableEmitter<List<SubQuestionResult>> e)
                    throws Exception {

                // The template stays 0 when no configured question type matches; questionType must
                // be non-null here.
                int type = 0;
                for (QuestionType.Item i : AppState.getLoginResponse().questionType.data) {
                    if (questionType.equals("" + i.id)) {
                        type = i.template;
                        break;
                    }
                }

                List<SubQuestionResult> results;
                // The builders get 9 by default, or 1 when answers are to be shown.
                int questionResult = 9;
                if (isShowAnswer()) {
                    questionResult = 1;
                }

                // Local questions pass the raw summary, while fetched ones cast it to a List for
                // the paper builder.
                if (taskId == 0 && forwardData != null) {
                    results = HtmlUtils2.buildResultList(getActivity().getApplicationContext(), detail.answer, detail.sumarry, questionType, type, questionResult);
                } else {
                    Log.i("====_QuestionDetail", "" + detail.answer);
                    Log.i("====_QuestionDetail", "" + detail.sumarry);
                    results = HtmlUtils2.buildPaperResultList(getActivity().getApplicationContext(), detail.answer, (List)detail.sumarry, questionType, type, questionResult, "app");
                }
                e.onNext(results);

                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<SubQuestionResult>>() {
                    @Override
                    public void accept(List<SubQuestionResult> results) throws Exception {
                        StudentOneQuestionInfo info = new StudentOneQuestionInfo();
                        info.qid = questionId;
                        info.taskId = taskId;
                        info.type = questionType;
                        // Weak knowledge points are copied into id and name maps for the adapter;
                        // with null wkps the field is left unset.
                        if (detail.wkps != null) {
                            info.wkps = new ArrayList<>();
                            for (GetTaskStudentQuestionInfoOutput.Kps wkp :
                                    detail.wkps) {
                                Map<String, String> map = new HashMap<>();
                                map.put("knowledgeid", wkp.knowledgeid);
                                map.put("knowledgename", wkp.knowledgename);
                                info.wkps.add(map);
                            }
                        }
                        final SubQuestionAdapter adapter = SubQuestionAdapter.create(results, info, isShowAnswer(), "");
                        RecyclerView vRecyclerView = (RecyclerView) answerView.findViewById(R.id.student_answer_result_list);
                        vRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        vRecyclerView.setAdapter(adapter);
                    }
                })
                .subscribe(results -> {
                }, throwable -> Log.e("====_QuestionDetail", "loadAnswerResult failed", throwable));
    }

    public void setFullscreen(boolean fullscreen) {
        // Forwards only when the requested state differs from the tracked one and a player exists.
        if (this.fullscreen != fullscreen && universalVideoView != null)
            this.universalVideoView.setFullscreen(fullscreen);
    }

    public void pauseVideo() {
        // The position is saved only while the video is actually playing, so pausing an idle video
        // leaves nothing to resume.
        if (universalVideoView != null && universalVideoView.isPlaying()) {
            playbackPosition = universalVideoView.getCurrentPosition();
            universalVideoView.pause();
        }
    }

    public void resumeVideo() {
        if (universalVideoView != null && playbackPosition != 0) {
            universalVideoView.seekTo(playbackPosition);
            universalVideoView.start();
            // Reset after restoring, so a second resume without a pause does not seek again.
            playbackPosition = 0;
        }
    }

    public void enableAutoRotation() {
        if (universalVideoView != null)
            universalVideoView.setAutoRotation(true);
    }

    @Override
    protected boolean shouldRefreshData() {
        // Lets the base class know the last fetch failed.
        return loadFailed;
    }

    public void disableAutoRotation() {
        if (universalVideoView != null)
            universalVideoView.setAutoRotation(false);
    }

    public void refreshExplanation() {
        // The video is removed because showVideo appends a new one; the knowledge section is
        // removed inside showKpsSection. The question, answers, listen button and wkps are not
        // rebuilt.
        if (container != null && videoView != null)
            container.removeView(videoView);
        if (questionDetail != null) {
            showExplanation(questionDetail);
            showVideo(questionDetail);
            showKps(questionDetail);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position and pauses when the fragment pauses; onResume restores it.
        pauseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVideo();
    }
}
