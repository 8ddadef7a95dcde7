/*
 * Finished-task result screen. It shows summary statistics from getTaskInfo, a grid of answer
 * circles built from detailOutput, and a per-question class ratio list from getTaskRatioInfo.
 * setListeners binds the views, computes the circle width, builds the grid through loadQuestions
 * and starts the ratio request unless the task comes from a parent. onResume fetches statistics on
 * every resume, and fetches the detail again only after the check screen has been opened.
 * loadQuestions flattens questions, in the server's order, into one PaperQuestion per
 * sub-question. The ones flagged tcs go into selectedQuestions, which control the start-check row.
 * Subclasses replace loadQuestions and getDetailProvider.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.ProgressRingView;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.ui.WeakpointHistoryActivity;
import edu.evbetra.student.module.main.entity.IDetailQuestion;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.task.api.input.TaskDetailInput;
import edu.evbetra.student.module.task.api.input.TaskInfoInput;
import edu.evbetra.student.module.task.api.response.GetTaskRatioOutput;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.module.task.api.response.TaskInfoOutput;
import edu.evbetra.student.module.task.entity.Homework2;
import edu.evbetra.student.module.task.entity.PaperQuestion;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.RQuestoin;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.module.task.ui.adapter.RatioAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkDetailProvider;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.PaperQuestionDetailProviderImpl;
import edu.evbetra.student.utils.QuestionDetailProvider;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.function.ComparatorFactory;
import edu.evbetra.student.view.ParentCheckDialog;
import edu.evbetra.student.view.RankQuestionDialog;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PaperFinishDetailFragment extends BaseHomeworkDetailFragment {
    /**
     * Latest statistics, null until the first getTaskInfo response. openQuestionDetail and the
     * start-check click read it to compute CORRECTED.
     */
    protected TaskInfoOutput taskInfoOutput;

    private ImageView backImage;
    private TextView titleText, videoText;
    private TextView questionSummary, questionTotal;
    private TextView rankText, ratioText, classRatioText;
    private TextView errorText;
    private TextView aniText, answerCardText;
    private ProgressRingView progressRing;
    private TextView scoreText;

    private RecyclerView questionList;
    private RatioAdapter adapter;
    private RelativeLayout rlStartCheck;
    protected LinearLayout container;
    protected int itemWidth;

    /**
     * Flattened sub-question list in display order; a PaperQuestion's index equals its position.
     * The same list object is cleared and refilled on each loadQuestions.
     */
    private List<PaperQuestion> paperQuestions;
    /**
     * Sub-questions whose result has tcs == 1. They are sent to the check screen and decide
     * whether the start-check row shows.
     */
    private List<PaperQuestion> selectedQuestions;
    /**
     * Count of top-level questions, not sub-questions.
     */
    private int subjectCount;
    /**
     * Set when the check screen is opened, so the next onResume fetches the detail again and
     * rebuilds the grid.
     */
    private boolean needReload;

    RankQuestionDialog rankQuestionDialog;
    ParentCheckDialog parentCheckDialog;

    /**
     * The string is run through String.format and then parsed as HTML. Because of that, text from
     * buildStatText must write a literal percent sign as "%%".
     */
    private Spanned formatHtml(String format, Object... args) {
        return HtmlUtils.fromHtml(String.format(format, args));
    }

    /**
     * Value in large green with a small unit, then the label in grey on the next line. A "%%" unit
     * survives this format as "%%" and becomes "%" when formatHtml formats it again.
     */
    private String buildStatText(@StringRes int resId, String data, String unit) {
        return String.format("<font color=\"#2AC086\"><big>%s</big><small>%s</small> </font><br/><font color=\"#666666\"><small>%s</small></font>", data, unit, getString(resId));
    }

    private void loadTaskInfo(long taskid) {
        ApiProvider.getTaskApi()
                .getTaskInfo(new TaskInfoInput(taskid).toMap())
                .subscribe(ResponseObserver.subscribe((TaskInfoOutput response) -> showTaskInfo(response)));
    }

    /**
     * Keys of indexTypeMap are flat positions where a new type starts. At each key a titled header
     * and a fresh row are appended. Otherwise the question joins the current row, and a new row
     * starts once that row holds 5 circles. For example, with a first type of 7 sub-questions, row
     * one gets 0–4, row two gets 5–6, and position 7 opens a new header. Position 0 must be a key
     * so that a row exists before the first question.
     */
    private void addQuestionGroups(Map<Integer, String> indexTypeMap, List<? extends IDetailQuestion> questions, LinearLayout container) {
        LinearLayout currentGroup = null;
        for(int i = 0; i < questions.size(); i++){
            IDetailQuestion question = questions.get(i);
            if(indexTypeMap.containsKey(i)){
                if(currentGroup != null && currentGroup.getParent() == null)
                    container.addView(currentGroup);
                View groupHeader = LayoutInflater
                        .from(getActivity())
                        .inflate(R.layout.view_paper_questin_header, container,false);
                ((TextView)groupHeader.findViewById(R.id.tv_type_name)).setText(indexTypeMap.get(i));
                // The header goes in before its row, so each group's title sits above its circles.
                container.addView(groupHeader);

                currentGroup = new LinearLayout(getActivity());
                container.addView(currentGroup);
                addQuestionView(currentGroup, question);
            } else {
                boolean needNewGroup = false;
                // Five per row matches the width computeItemWidth reserves for each circle.
                if(currentGroup != null && currentGroup.getChildCount() >= 5){
                    needNewGroup = true;
                }

                if(needNewGroup){
                    currentGroup = new LinearLayout(getActivity());
                    container.addView(currentGroup);
                }
                addQuestionView(currentGroup, question);
            }
        }
    }

    /**
     * Replaces detailOutput and rebuilds the grid from it.
     */
    private void loadTaskDetail(long taskid) {
        TaskDetailInput taskDetailInput = new TaskDetailInput();
        taskDetailInput.taskid = taskid;
        ResponseObserver<TaskDetailInfoOutput> responseObserver = new ResponseObserver.Builder<TaskDetailInfoOutput>()
                .setSuccessCallback(new ResponseObserver.SuccessCallback<TaskDetailInfoOutput>() {
                    @Override
                    public void accept(TaskDetailInfoOutput data) {
                        detailOutput = data;
                        loadQuestions();
                    }
                })
                .build();
        ApiProvider.getTaskApi().getOneStudentOneTaskDetailInfo(taskDetailInput.toMap()).subscribe(responseObserver);
    }

    /**
     * Merges the items of every map in data.ratios and sorts them by getIndex, ascending. In
     * retail mode the adapter is never created, so the result is dropped.
     */
    private void showRatios(GetTaskRatioOutput data){
        List<GetTaskRatioOutput.Item> items = new ArrayList<>();
        for(Map<String, List<GetTaskRatioOutput.Item>> m : data.ratios)
            for(List<GetTaskRatioOutput.Item> l : m.values())
                items.addAll(l);
        Observable.fromIterable(items)
                .sorted(ComparatorFactory.comparing(IDetailQuestion::getIndex))
                .toList()
                .subscribe((List<GetTaskRatioOutput.Item> ratioItems) -> {
                    if(adapter != null)
                        adapter.setItems(ratioItems);
                });
    }

    /**
     * Fills the summary in three passes. The defaults come first, parent-task overrides second and
     * retail overrides last, so for a retail user the retail rank and class texts win even on a
     * parent task.
     */
    private void showTaskInfo(TaskInfoOutput data) {
        taskInfoOutput = data;
        questionSummary.setText(getString(R.string.question_total_format, data.question_num, data.check_num));
        questionTotal.setText(getString(R.string.correct_format, data.correct_num));
        errorText.setText(getString(R.string.total_wrong_question, data.wrong_num));

        // A rank of 0 is shown as "--" over the task count.
        if (data.rank == 0) {
            rankText.setText(formatHtml(getString(R.string.rank_format_zero), "--", data.task_num));
        } else {
            rankText.setText(formatHtml(buildStatText(R.string.homework_rank, "" + data.rank, "/" + data.task_num)));
        }

        // Fraction to percent, rounded half up: a ratio of 0.876 gives (0.881 × 100) → 88.
        int ratio = (int) ((0.005 + data.ratio) * 100);
        ratioText.setText(formatHtml(buildStatText(R.string.student_homework_parent, "" + ratio, "%%")));
        // Equivalent to avg_ratio × 100, rounded half up: 0.736 gives 73.6 + 0.5 → 74.
        int ratio_class = (int) (data.avg_ratio * 10000.0 / 100.0 + 0.5);
        classRatioText.setText(formatHtml(buildStatText(R.string.class_correct_ratio, "" + ratio_class, "%%")));
        answerCardText.setText(formatHtml(getString(R.string.answer_card_format), data.question_num));
        // Truncated without rounding: 0.876 gives 87.
        progressRing.setProgress((int) (data.ratio * 100));
        scoreText.setText(HomeworkUtils.getRankName(getActivity(), data.ratio));
        // Keeps taskDetail in step with the server, so the error click uses the current wrong
        // count.
        taskDetail.total_error = data.wrong_num;

        if(taskInfo.fromParent()){
            questionSummary.setText(getString(R.string.question_total_format2, data.question_num));
            rootView.findViewById(R.id.ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.v1).setVisibility(View.GONE);
            rankText.setText(formatHtml(getString(R.string.rank_format_zero2)));
            classRatioText.setText(formatHtml(getString(R.string.class_cor_format2)));
        }
        if(AppState.getLoginResponse().isRetail()){
            rankText.setText(formatHtml(buildStatText(R.string.correct_count, data.reviseret_num + "", "/" + data.total_wrong_choice_num)));
            classRatioText.setText(formatHtml(buildStatText(R.string.weakness_count, data.weak_num + "", getString(R.string.per))));
        }
    }

    /**
     * 计算Item宽度，一行放5个答题点
     *
     * @param container 答题点的父View
     * @return 需要的宽度，减去了所有边距
     */
    protected int computeItemWidth(ViewGroup container) {
        // Requires the container to have margin layout params. Example: with a 1080 px shorter
        // screen side, no container margins and the dimension resolving to 24 px, (1080 − 240) / 5
        // = 168 px. Ten margins cover the left and right margins of five circles.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        int marginH = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_8);
        int totalWidth = AppUtils.getScreenMinSide() - layoutParams.rightMargin - layoutParams.leftMargin;
        return (totalWidth - marginH * 10) / 5;
    }

    /**
     * Hook called by addQuestionGroups for every circle; the circle's click opens the detail
     * screen.
     */
    protected void addQuestionView(LinearLayout container, IDetailQuestion question) {
        HomeworkUtils.addQuestionCircle(container, question, itemWidth, this::openQuestionDetail);
    }

    /**
     * Paper questions are identified by their flat index, which is their position in the
     * provider's list; other questions use their id. CORRECTED is true only when statistics have
     * arrived and both wrong_num and check_num are 0.
     */
    public void openQuestionDetail(IDetailQuestion question){
        Class<?> activityClass = question.isPaper()
                ? PaperQuestionDetailActivity.class
                : QuestionDetailActivity.class;

        long id = question.isPaper() ? question.getIndex() : question.getId();
        Intent detailIntent = new Intent(getActivity(), activityClass);
        detailIntent.putExtra("QUESTION_ID", id);
        detailIntent.putExtra("taskid", taskInfo.taskid);
        detailIntent.putExtra("PROVIDER", getDetailProvider());
        detailIntent.putExtra("CORRECTED", taskInfoOutput != null && taskInfoOutput.wrong_num == 0 && taskInfoOutput.check_num == 0);
        startActivity(detailIntent);
    }

    @Override
    protected void initViews() {
        // Runs after the parent's view setup, then wires the back arrow to close the activity and
        // shows the task name.
        super.initViews();
        rootView.findViewById(R.id.student_title_back_img).setOnClickListener(v -> getActivity().finish());
        TextView title = (TextView) rootView.findViewById(R.id.student_title_content);
        title.setText(taskInfo.name);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_paper_finish_detail;
    }

    @Override
    public void setListeners() {
        backImage = (ImageView) rootView.findViewById(R.id.student_title_back_img);
        titleText = (TextView) rootView.findViewById(R.id.student_title_content);
        videoText = (TextView) rootView.findViewById(R.id.student_video);

        questionSummary = (TextView) rootView.findViewById(R.id.tv_question_summary);
        questionTotal = (TextView) rootView.findViewById(R.id.tv_question_total);
        rankText = (TextView) rootView.findViewById(R.id.tv_rank);
        ratioText = (TextView) rootView.findViewById(R.id.tv_ratio);
        classRatioText = (TextView) rootView.findViewById(R.id.tv_class_ratio);
        errorText = (TextView) rootView.findViewById(R.id.tv_error);
        aniText = (TextView) rootView.findViewById(R.id.tv_ani);
        answerCardText = (TextView) rootView.findViewById(R.id.tv_answer_card);

        progressRing = (ProgressRingView) rootView.findViewById(R.id.prv_process);
        scoreText = (TextView) rootView.findViewById(R.id.tv_score);
        questionList = (RecyclerView) rootView.findViewById(R.id.rv_question);
        rlStartCheck = (RelativeLayout) rootView.findViewById(R.id.rl_start_check);
        selectedQuestions = new ArrayList<>();

        // Retail users get a weakness list in place of the diagnosis entry.
        boolean isRetail = AppState.getLoginResponse().isRetail();
        aniText.setText(isRetail ? R.string.weakness_list : R.string.zhengduan_ani);
        aniText.setOnClickListener(v -> {
            if(isRetail){
                Intent intent = new Intent(getActivity(), WeakpointHistoryActivity.class);
                intent.putExtra("hideFilter", true);
                intent.putExtra("taskid", taskInfo.taskid);
                intent.putExtra("subject_id", (int)taskInfo.subjectId);
                startActivity(intent);
            } else {
                // finished == 3 opens ParentCheckDialog instead of the diagnosis screen. The
                // dialog instance is kept and shown again on later clicks.
                if (detailOutput.task_detail_info.finished == 3) {
                    if(parentCheckDialog == null)
                        parentCheckDialog = new ParentCheckDialog();
                    parentCheckDialog.show(getFragmentManager(), "ParentCheckDialog");
                } else {
                    Intent intent = new Intent(getActivity(), DiagnosisActivity.class);
                    intent.putExtra("taskid", taskInfo.taskid);
                    startActivity(intent);
                }
            }
        });

        errorText.setOnClickListener(v -> {
            // Reads the count that showTaskInfo updates, so an empty list shows a toast instead of
            // opening.
            if (taskDetail.total_error == 0) {
                ToastUtils.showToast(getActivity(), R.string.no_error_question_msg);
            } else {
                openFailedQuestions();
            }
        });

        rlStartCheck.setOnClickListener(v -> {
            // Marks that the detail must be fetched again when this screen resumes, since checking
            // can change the results.
            needReload = true;
            Intent intent = new Intent(getContext(), CheckWritenHomeWorkActivity.class);
            intent.putExtra("need_question", (Serializable) selectedQuestions);
            intent.putExtra("taskid", taskInfo.taskid);
            intent.putExtra("subject_count", subjectCount);
            intent.putExtra("subject", detailOutput);
            intent.putExtra("TASK_INFO", taskInfo);
            intent.putExtra("PROVIDER", getDetailProvider());
            intent.putExtra("CORRECTED", taskInfoOutput != null && taskInfoOutput.wrong_num == 0 && taskInfoOutput.check_num == 0);
            startActivity(intent);
        });

        if(taskInfo.tasktype == 2){//一课通任务
            videoText.setVisibility(View.VISIBLE);
            videoText.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), OneLessonPreviewActivity.class);
                intent.putExtra("TASK_INFO", taskInfo);
                intent.putExtra("subject", detailOutput);
                intent.putExtra("status", true);
                startActivity(intent);
            });
        }

        rootView.findViewById(R.id.iv_rank_question).setOnClickListener(v -> {
            if(rankQuestionDialog == null)
                rankQuestionDialog = new RankQuestionDialog();
            rankQuestionDialog.show(getFragmentManager(), "RankQuestionDialog");
        });
        // The width is computed before loadQuestions because every circle uses it.
        container = (LinearLayout) rootView.findViewById(R.id.container);
        itemWidth = computeItemWidth(container);
        // In retail mode the ratio list and its title are hidden and no adapter is created.
        if(isRetail){
            questionList.setVisibility(View.GONE);
            findView(R.id.tv_ratio_title).setVisibility(View.GONE);
        } else {
            questionList.setLayoutManager(new LinearLayoutManager(getActivity()));
            questionList.setNestedScrollingEnabled(false);
            // Starts empty; showRatios supplies the items.
            adapter = new RatioAdapter(null);
            questionList.setAdapter(adapter);
        }
        loadQuestions();

        // Parent tasks hide the ratio list and never request it.
        if(taskInfo.fromParent()){
            rootView.findViewById(R.id.tv_ratio_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.rv_question).setVisibility(View.GONE);
        } else {
            loadTaskRatio();
        }
    }

    protected void loadQuestions(){
        // Reused list, cleared so that a reload does not keep stale selections.
        selectedQuestions.clear();
        Homework2 homework2 = detailOutput.convert();
        HomeworkDetailProvider provider = new HomeworkDetailProvider(this.detailOutput);
        List<Question> questions = homework2.getQuestions();
        List<String> questionIds = detailOutput.getOrder();
        List<Question> sortedQuestions = new ArrayList<>();
        subjectCount = questions.size();

        // Sorts by detailOutput.getOrder(), comparing ids as strings. Each id picks the first
        // question with that id. Ids without a match are skipped, and questions absent from the
        // order are not shown.
        for(String id : questionIds){
            for(Question q : questions){
                if(TextUtils.equals(id, q.id + "")) {
                    sortedQuestions.add(q);
                    break;
                }
            }
        }

        // Running index across all sub-questions of all questions; it is both the grid position
        // and the key for the group titles.
        int index = 0;

        if(paperQuestions == null)
            paperQuestions = new ArrayList<>();
        else
            paperQuestions.clear();

        String lastType = "";
        Map<Integer, String> indexTitleMap = new LinkedHashMap<>();
        QuestionType questionType = AppState.getLoginResponse().questionType;

        // Each change of type from the previous question starts a new titled group at the current
        // index. Choice questions get a fixed title, and other types are named through the login's
        // QuestionType.
        for (Question question : sortedQuestions) {
            if (!TextUtils.equals(lastType, question.type)) {
                lastType = question.type;
                if (TextUtils.equals("choice", lastType))
                    indexTitleMap.put(index, getString(R.string.choice_question));
                else
                    indexTitleMap.put(index, questionType.getName(lastType));
            }
            // Finds the result entry with the same id among questions of the same type. It stays
            // null when there is none, and the flags and ratios then keep their defaults.
            List<RQuestoin> rQuestoins = provider.getQuestionsByType(question.type);
            RQuestoin rQuestoin = null;
            for (RQuestoin candidate : rQuestoins) {
                if (candidate.id == question.id) {
                    rQuestoin = candidate;
                    break;
                }
            }

            ArrayList<SubQuestion> subQuestions = question.mSubQuestions;
            for (int i = 0; i < subQuestions.size(); i++) {
                SubQuestion subQuestion = subQuestions.get(i);
                PaperQuestion paperQuestion = new PaperQuestion();

                // The i-th result entry belongs to the i-th sub-question. A missing entry leaves
                // tcs false.
                if(rQuestoin != null
                        && rQuestoin.results != null
                        && i < rQuestoin.results.size()) {
                    paperQuestion.tcs = rQuestoin.results.get(i).tcs == 1;
                }
                paperQuestion.mQuestion = question;
                paperQuestion.id = question.id;
                paperQuestion.subIndex = i + 1;
                // Every sub-question of a choice question gets the question-wide tcr ratio. Other
                // types use the per-sub-question value c.
                if (TextUtils.equals("choice", question.type)) {
                    if (rQuestoin != null)
                        paperQuestion.ratio = rQuestoin.tcr;
                } else if (rQuestoin != null
                        && rQuestoin.results != null
                        && i < rQuestoin.results.size()) {
                    paperQuestion.ratio = rQuestoin.results.get(i).c;
                }
                paperQuestion.mSubQuestion = subQuestion;

                // Post-increment numbers sub-questions consecutively. Questions with 3 and 2
                // sub-questions get 0–2 and 3–4.
                paperQuestion.index = index++;
                paperQuestions.add(paperQuestion);
                if (paperQuestion.tcs) {
                    selectedQuestions.add(paperQuestion);
                }
            }
        }

        // Cleared first so a reload after the check screen does not duplicate the grid.
        container.removeAllViews();
        addQuestionGroups(indexTitleMap, paperQuestions, container);
        long uid = AppState.getLoginResponse().student_uid;
        // Shown only when the logged-in student is the task's deliverer and at least one
        // sub-question is flagged.
        rlStartCheck.setVisibility(detailOutput.task_detail_info.deliverid == uid
                && selectedQuestions.size() > 0 ? View.VISIBLE : View.GONE);
    }

    protected @NonNull
    QuestionDetailProvider getDetailProvider(){
        return new PaperQuestionDetailProviderImpl((ArrayList<PaperQuestion>) paperQuestions);
    }

    protected void loadTaskRatio(){
        // Requests the per-question ratios and passes the response to showRatios.
        ApiProvider.getTaskApi()
                .getTaskRatioInfo(taskInfo.taskid)
                .subscribe(ResponseObserver.subscribe((GetTaskRatioOutput data)-> showRatios(data)));
    }

    @Override
    public void onResume() {
        // Statistics are refreshed on every resume. The detail is fetched only after the check
        // screen was opened.
        super.onResume();
        loadTaskInfo(taskInfo.taskid);
        if (needReload) {
            loadTaskDetail(taskInfo.taskid);
        }
    }
}
