/*
 * Paged list of error questions for the current subject, in uncorrected or corrected mode
 * depending on the "correctStatus" argument (1 means corrected). One mutable request object
 * carries the page, grade and question-type filters. The refresh path, the load-more path and both
 * filter popups change it and send it again. refreshMode acts as a busy flag: refresh and
 * load-more start only when it is NORMAL, and it goes back to NORMAL after each reply or error.
 * Row actions open question detail, mark a question corrected, practise one question, fetch
 * similar questions or open an explanation. The list reloads on every onResume and when a practice
 * started with request code 1423 returns.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.library.view.recyclerview.OnRefreshListener;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.response.SimilarQuestion;
import edu.evbetra.student.module.knowledge.entity.OneItem;
import edu.evbetra.student.module.knowledge.ui.adapter.ErrorQuestionAdapter;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.entity.Grade;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.me.api.response.StudentFailedQuestionOutput;
import edu.evbetra.student.module.task.QuestionFactory;
import edu.evbetra.student.module.task.api.input.ErrorQuestionInput;
import edu.evbetra.student.module.task.entity.Homework2;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.QuestionItem;
import edu.evbetra.student.module.task.entity.StuOneSubErrorQuestionInfo;
import edu.evbetra.student.module.task.entity.StuOneSubErrorQuestionInfo.ErrorQuestionDetail;
import edu.evbetra.student.module.task.ui.DoingHomeWorkActivity;
import edu.evbetra.student.module.task.ui.QuestionDetailActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.QuestionDetailProviderImpl;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.ResponseSubscriber;
import edu.evbetra.student.utils.function.Callback;
import edu.evbetra.student.view.StaticsPopup;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UncorrectQuestionFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, ErrorQuestionAdapter.ErrorQuestionListener {

    /**
     * Built in parseArguments and reused for every request, so page, grade_id and q_tag_id carry
     * over between refreshes, load-more calls and filter changes.
     */
    private ErrorQuestionInput queryInput;
    private IRecyclerView recyclerView;
    private LoadMoreFooterView loadMoreFooter;
    /**
     * NORMAL means idle; REFRESH and LOAD_MORE mark a request in flight and block new refresh or
     * load-more calls until it ends.
     */
    @RefreshMode
    private int refreshMode;
    private TextView allCountText;
    private TextView filterText;
    private TextView questionFilterText;
    private Button allButton;
    /**
     * Starts as the login grade. It changes when a grade is picked and is also passed to practice
     * launches and to onEdit's submit.
     */
    private Integer gradeId;
    private String gradeName;

    StaticsPopup<Grade> gradePicker;
    StaticsPopup<QuestionType.Item> questionTypePicker;

    private ErrorQuestionAdapter adapter;
    /**
     * Read from the arguments, defaulting to 0; only the value 1 selects corrected mode.
     */
    private int correctStatus;
    private int subjectId;
    private boolean isRetail;


    /**
     * setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to the
     * drawable's own size before the arrow goes to the right of the text.
     */
    private void setFilterArrow(TextView textView, int resourceId) {
        Drawable drawable = getResources().getDrawable(resourceId);

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }


    @Override
    protected void loadData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_uncorrect;
    }

    /**
     * Success goes to showErrorQuestions. On error the spinner stops, the footer hides and
     * refreshMode returns to NORMAL, so the list can be refreshed or paged again.
     */
    private void loadErrorQuestions(ErrorQuestionInput request) {
        ApiProvider.getTaskApi().fetchOneSubErrorQuestionList(request.toMap())
                .subscribe(ResponseObserver.subscribeWithError(
                        this::showErrorQuestions, e -> {
                            recyclerView.setRefreshing(false);
                            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                            refreshMode = RefreshMode.NORMAL;
                        }
                ));
    }

    private void loadSimilarQuestions(ErrorQuestionDetail errorQuestion) {
        // Type code 1 maps to the tag "choice" and any other code to its decimal text, for example
        // 3 gives "3"; onCorrect uses the same mapping.
        String qtag = 1 == errorQuestion.t ? "choice" : "" + errorQuestion.t;
        long qid = errorQuestion.id;
        int dlevel = errorQuestion.level;
        Map<String, String> request = new HashMap<>();
        request.put("action", "get_questions_with_same_kp");
        request.put("qid", String.valueOf(qid));
        request.put("subject_id", String.valueOf(subjectId));
        request.put("dlevel", String.valueOf(dlevel));

        // The query sends the question id, subject and difficulty level as strings, with the type
        // tag passed separately.
        ApiProvider.getKnowLedgeApi().fetchSimilarQuestion(qtag, request)
                .subscribe(
                        new ResponseSubscriber() {
                            public void handleSimilar(SimilarQuestion similarQuestion) {
                                // A true result means the shared handler already dealt with the
                                // response code, so nothing more is done.
                                if (AppUtils.handleResponseCode(getActivity().getApplicationContext(), similarQuestion)) {
                                    return;
                                }
                                if (similarQuestion.retcode == 0) {
                                    // A missing or empty list only shows a toast and opens
                                    // nothing.
                                    if (similarQuestion.questionlist == null || similarQuestion.questionlist.size() < 1) {
                                        ToastUtils.showToast(getActivity(),
                                                R.string.have_no_similar_question);
                                        return;
                                    }

                                    Homework2 hw = new Homework2();
                                    TaskInfo taskInfo = new TaskInfo();
                                    ArrayList<Question> questions = new ArrayList<>();

                                    for (QuestionItem questionItem : similarQuestion.questionlist) {
                                        // 将`questionItem`转换成`question`
                                        questions.add(QuestionFactory.fromQuestionItem(questionItem));
                                    }
                                    // Wraps the similar questions in a new homework and task
                                    // marked as a similar-question test. It is started without a
                                    // request code, so the 1423 refresh path does not apply.
                                    taskInfo.tasktype = 1;
                                    hw.setQuestions(questions);
                                    taskInfo.setSimilarLib(); // 设置为相似题考试

                                    Intent intent = new Intent(getActivity(),
                                            DoingHomeWorkActivity.class);
                                    intent.putExtra("FORWARD_DATA", hw);
                                    intent.putExtra("TASK_INFO", taskInfo);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors only hide the loading indicator; no message is shown.
                                dismissLoading();
                            }

                            @Override
                            public void onNext(Object obj) {
                                handleSimilar((SimilarQuestion) obj);
                            }
                        }
                );
    }

    // 开始练习指定的问题清单
    private void startPractice(ArrayList<Question> questions) {
        // A non-empty list practises just those questions. An empty list means "all": the server
        // is asked how many questions apply before anything starts.
        Homework2 hw = new Homework2();
        hw.setQuestions(questions);

        TaskInfo taskInfo = new TaskInfo();
        taskInfo.taskid = 0;
        taskInfo.tasktype = 1;
        taskInfo.pflag = gradeId;
        taskInfo.setErrorLib(); // 设置为错题库做题目

        Intent intent = new Intent(getActivity(), DoingHomeWorkActivity.class);
        intent.putExtra("FORWARD_DATA", hw);
        intent.putExtra("FORWARD_DATA_FROM", "errorlib");
        intent.putExtra("GRADE_ID", gradeId);
        // "all" is true exactly when the list is empty, which is how the "all" button calls this
        // method.
        intent.putExtra("all", questions.size() == 0);
        // count is set to 1 here; the only non-empty caller, onDelete, passes one question. The
        // result comes back as 1423, which triggers a refresh.
        if (questions.size() != 0) {
            intent.putExtra("count", 1);
            intent.putExtra("TASK_INFO", taskInfo);
            startActivityForResult(intent, 1423);
        }
        else { // 所有问题
            // all_correct = 1 is added to a new request for this subject and status. The current
            // filters are not used here.
            ErrorQuestionInput input = new ErrorQuestionInput(subjectId, getCorrectStatus());
            input.all_correct = 1;
            ApiProvider.getTaskApi().fetchOneSubErrorQuestionList(input.toMap())
                    .subscribe(
                            ResponseObserver.subscribe(
                                    (StuOneSubErrorQuestionInfo result) ->
                                    {
                                        // With no matching questions only a toast is shown.
                                        // Otherwise the count and privileges from the reply are
                                        // applied, the activity is started without a result code,
                                        // and the host is finished.
                                        if (result.count <= 0) {
                                            ToastUtils.showToast(getActivity().getApplicationContext(), R.string.no_correct_question);
                                        } else {
                                            intent.putExtra("count", result.count);
                                            MemberManager.getInstance().setPrivileges(result.couldview, result.couldtry);
                                            intent.putExtra("TASK_INFO", taskInfo);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }
                                    }
                            )
                    );
        }
    }

    @Override
    public void setListeners() {
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.rv_question);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        allCountText = (TextView) rootView.findViewById(R.id.tv_all_count);

        filterText = (TextView) rootView.findViewById(R.id.tv_filter);

        // gradeName comes from the login in parseArguments, which must already have run.
        filterText.setText(gradeName);

        filterText.setOnClickListener(
                v -> {
                    showGradePicker();
                    // The arrow turns up when the picker opens; the picker's onDismissed turns it
                    // back down.
                    setFilterArrow(filterText, R.drawable.up_tri);
                }
        );

        questionFilterText = (TextView) rootView.findViewById(R.id.tv_filter_question);
        questionFilterText.setText(getString(R.string.recommend));
        questionFilterText.setOnClickListener(
                v -> {
                    showQuestionTypePicker();
                    setFilterArrow(questionFilterText, R.drawable.up_tri);
                }
        );
        allButton = (Button) rootView.findViewById(R.id.bt_all);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter variant depends on the correct status, and this fragment handles its row
        // callbacks.
        adapter = ErrorQuestionAdapter.createAdapter(getCorrectStatus());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // Corrected mode has no practise-all action. In uncorrected mode the button passes an
        // empty list, which startPractice reads as "all".
        if (isCorrectedMode())
            allButton.setVisibility(View.GONE);
        else
            allButton.setOnClickListener(view -> startPractice(new ArrayList<Question>()));

        // Retail users lose the grade filter, matching the grade_id of 0 set in parseArguments.
        if (isRetail) {
            filterText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        this.correctStatus = bundle.getInt("correctStatus", 0);
        subjectId = SubjectManager.getInstance().getCurrentSubjectId();
        // The request starts with the current subject and status; the grade filter is added just
        // below.
        queryInput = new ErrorQuestionInput(subjectId, getCorrectStatus());
        refreshMode = RefreshMode.NORMAL;

        gradeId = AppState.getLoginResponse().gradeid;
        gradeName = AppState.getLoginResponse().gradename;

        queryInput.grade_id = gradeId;

        isRetail = AppState.getLoginResponse().isRetail();
        // Only the request's grade filter is cleared; gradeId keeps the login grade for practice
        // launches and onEdit.
        if (isRetail) {
            queryInput.grade_id = 0;
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is in flight. Otherwise it restarts from page 0, hides the
        // footer and shows the spinner.
        if (refreshMode == RefreshMode.NORMAL) {
            refreshMode = RefreshMode.REFRESH;
            queryInput.page = 0;
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
            recyclerView.setRefreshing(true);
            loadErrorQuestions(queryInput);
        }
    }

    private void showErrorQuestions(StuOneSubErrorQuestionInfo result) {
        // Privileges are updated from every page reply.
        MemberManager.getInstance().setPrivileges(result.couldview, result.couldtry);
        if (result != null && result.data != null) {
            // Each row's can_delete flag comes from whether it has a sub-question with a zero
            // count.
            for (ErrorQuestionDetail erroItem : result.data) {
                erroItem.can_delete = HomeworkUtils.hasZeroCountSubQuestion(erroItem);
            }
        }

        // The helper gets the mode that started this request, so refreshMode is reset to NORMAL
        // only after it returns.
        AppUtils.updateRecyclerList(recyclerView,
                adapter, result.data, loadMoreFooter, refreshMode);
        refreshMode = RefreshMode.NORMAL;
        if (isCorrectedMode()) {
            allCountText.setText(getString(R.string.corrected_count, result.count));
        } else {
            // In uncorrected mode the practise-all button becomes invisible, keeping its space,
            // once the list is empty.
            allButton.setVisibility(adapter.getItemCount() == 0 ? View.INVISIBLE : View.VISIBLE);
            allCountText.setText(getString(R.string.uncorrected_count, result.count));
        }
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the request, so page 0 leads to page 1 on the first
        // load-more.
        if (refreshMode == RefreshMode.NORMAL) {
            refreshMode = RefreshMode.LOAD_MORE;
            queryInput.page++;
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
            recyclerView.setRefreshing(false);
            loadErrorQuestions(queryInput);
        }
    }

    private boolean isCorrectedMode() {
        return correctStatus == 1;
    }

    protected int getCorrectStatus() {
        return correctStatus;
    }

    // 题型选择器
    private void showQuestionTypePicker() {
        if (questionTypePicker == null) {
            // The picker is built once. Its list starts with a "recommend" entry with id 0,
            // followed by the subject's question types from the login response.
            List<QuestionType.Item> questionTypes = AppState.getLoginResponse().questionType.getItems(subjectId);
            ArrayList<QuestionType.Item> typesWithRecommend = new ArrayList<>();

            QuestionType.Item recommendType = new QuestionType.Item();
            recommendType.id = 0;
            recommendType.name = getString(R.string.recommend);

            typesWithRecommend.add(recommendType);
            typesWithRecommend.addAll(questionTypes);

            // Items are matched by display name. A new item is made instead of changing the
            // login's object, and blockingGet returns at once because the source is an in-memory
            // list.
            List<QuestionType.Item> pickerTypes = Observable.fromIterable(typesWithRecommend)
                    .map( // 把选择题的id改成1
                            item -> {
                               if (TextUtils.equals(item.getName(), getString(R.string.choice_question)))
                               {
                                   QuestionType.Item newItem = new QuestionType.Item();
                                   newItem.id = 1;
                                   newItem.name = item.name;
                                   return newItem;
                               }
                               else
                                   return item;
                            })
                    .toList().blockingGet();
            questionTypePicker = new StaticsPopup<>(getActivity(), pickerTypes, new StaticsPopup.SelectCallback<QuestionType.Item>() {
                @Override
                public void onSelect(QuestionType.Item questionType) {
                    questionFilterText.setText(questionType.getName());
                    // Choosing "recommend" (id 0) clears the type filter to null; any other choice
                    // filters by that id.
                    queryInput.q_tag_id = questionType.id != 0 ? questionType.id : null;
                    // resetPage forces NORMAL and page 0 without checking refreshMode, so a filter
                    // change reloads even while another request is running.
                    resetPage();
                    loadErrorQuestions(queryInput);
                }

                @Override
                public void onDismissed() {
                    setFilterArrow(questionFilterText, R.drawable.down_tri);
                }
            });
        }
        // Each picker is anchored to its own filter view.
        questionTypePicker.showAt(questionFilterText);
    }

    private void showGradePicker() {
        if (gradePicker == null) {
            gradePicker = new StaticsPopup<>(getActivity(), AppState.getLoginResponse().grade_range, new StaticsPopup.SelectCallback<Grade>() {
                @Override
                public void onSelect(Grade grade) {
                    // The list reloads only when the chosen grade differs from the current one.
                    if (gradeId != grade.id) {
                        gradeId = grade.id;
                        queryInput.grade_id = gradeId;

                        filterText.setText(grade.getName());
                        resetPage();
                        loadErrorQuestions(queryInput);
                    }
                }

                @Override
                public void onDismissed() {
                    setFilterArrow(filterText, R.drawable.down_tri);
                }
            });

        }
        // Anchored to the grade filter view, which is found again from rootView here.
        gradePicker.showAt(rootView.findViewById(R.id.tv_filter));
    }

    /**
     * Only the mode and page are reset; the spinner and footer are left as they are.
     */
    private void resetPage() {
        refreshMode = RefreshMode.NORMAL;
        queryInput.page = 0;
    }

    @Override
    public void onCorrect(int position, ErrorQuestionDetail errorQuestion) {
        Intent questionDetailIntent = new Intent(getActivity(), QuestionDetailActivity.class);
        questionDetailIntent.putExtra("taskid", errorQuestion.taskid);
        // The question id is widened to long for the "QUESTION_ID" extra.
        questionDetailIntent.putExtra("QUESTION_ID", (long) errorQuestion.i);
        ArrayList<QuestionDetailProviderImpl.Pair> pairs = new ArrayList<>();
        pairs.add(new QuestionDetailProviderImpl.Pair
                (1 == errorQuestion.t ? "choice" : ("" + errorQuestion.t), errorQuestion.i));
        // The provider gets a single pair of type tag and question id, along with the int array
        // {1}.
        questionDetailIntent.putExtra("PROVIDER", new QuestionDetailProviderImpl(pairs, new int[]{1}));
        startActivity(questionDetailIntent);
    }

    @Override
    public void onEdit(int position, ErrorQuestionDetail errorQuestion)
    {
        // Sends this one question through submitErrorQuestions with the value 1. On success it
        // refreshes the host's pages, which assumes the host is ErrorQuestionActivity.
        OneItem item = new OneItem();
        item.i = errorQuestion.i;
        item.t = errorQuestion.t;
        item.taskid = errorQuestion.taskid;
        List<OneItem> list = new ArrayList<>();
        list.add(item);

        Callback<StudentFailedQuestionOutput> successCallback = ((output) -> ((ErrorQuestionActivity)getActivity()).refreshPages());
        Callback<Throwable> errorCallback = ((error) -> ToastUtils.showToast(getActivity(), R.string.modify_fail));

        HomeworkUtils.submitErrorQuestions(subjectId, gradeId,
                1, list, successCallback, errorCallback);
    }

    @Override
    public void onDelete(int position, ErrorQuestionDetail errorQuestion) {
        ArrayList<Question> question = new ArrayList<>();
        // Turns the row into a Question for this subject and practises only that question.
        question.add(HomeworkUtils.toQuestion(errorQuestion, subjectId));
        startPractice(question);
    }

    @Override
    public void onRecord(int position, ErrorQuestionDetail errorQuestion) {
        // This row action fetches questions that share a knowledge point with the row.
        loadSimilarQuestions(errorQuestion);
    }

    @Override
    public void onSimilar(int position, ErrorQuestionDetail errorQuestion) {
        // This row action opens the explanation view with the row's video URL and explanation
        // text.
        HomeworkUtils.openQuestionResolve(getActivity(), subjectId, MemberManager.getInstance().canView(), errorQuestion.videourl, errorQuestion.explanation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code for 1423 triggers a refresh.
        if (requestCode == 1423) {
            onRefresh();
        } else {
            // 调用Fragment的默认实现方法
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 0, unless a request is already in flight.
        onRefresh();
    }
}
