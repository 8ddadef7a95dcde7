/*
 * Fetches topic questions for one subject, shows at most one question per question type, and lets
 * the student start them as homework. parseArguments reads subject and subject_id from the
 * arguments. setListeners builds the list, sends the search request and looks up the homework
 * button, and the response then flows through showQuestions. showQuestions turns each positional
 * response row into a QuestionItem, converts it with QuestionFactory, and collects the results in
 * a TreeMap ordered by the login's question-type comparator. The sorted questions feed both the
 * adapter and the Homework2 object that the button sends to DoingHomeWorkActivity.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.input.SearchTopicQuestionInput;
import edu.evbetra.student.module.knowledge.api.response.SearchTopicQuestionOutput;
import edu.evbetra.student.module.knowledge.ui.adapter.TopicQuestionAdapter;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.task.QuestionFactory;
import edu.evbetra.student.module.task.entity.Homework2;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.QuestionItem;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TopicQuestionFragment extends BaseFragment implements TopicQuestionAdapter.QuestionListenListener {

    private TopicQuestionAdapter questionAdapter;

    /**
     * subjectId and subject both go into SearchTopicQuestionInput; subjectId also selects the type
     * comparator and is stamped on every QuestionItem.
     */
    private int subjectId;
    private long subject;

    private String forwardData;

    private View homeworkButton;

    @Override
    protected void parseArguments(Bundle args) {
        Bundle bundle = getArguments();
        subjectId = bundle.getInt("subject_id");
        subject = bundle.getLong("subject");
        forwardData = bundle.getString("FORWARD_DATA");
        Map<String, Object> auth = (Map<String, Object>) bundle.getSerializable("user_auth");
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic_question;
    }

    @Override
    public void setListeners() {
        // The adapter must exist before loadQuestions, because its result calls
        // questionAdapter.setItems. homeworkButton is looked up here and is dereferenced by
        // showQuestions when the response is handled.
        initRecycler();
        loadQuestions();
        homeworkButton = rootView.findViewById(R.id.bt_homework);
    }

    private void initRecycler() {
        RecyclerView rvQuestion = (RecyclerView) rootView.findViewById(R.id.rv_question);
        rvQuestion.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        int dividerPadding = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_8);
        // Left and right insets are twice the 8dp dimension, and top and bottom are once: if the
        // dimension resolves to 16 px, the padding is Rect(32, 16, 32, 16).
        divider.setDividerPadding(new Rect(2 * dividerPadding, dividerPadding, 2 * dividerPadding, dividerPadding));
        rvQuestion.addItemDecoration(divider);
        // Created with no items; showQuestions supplies them through setItems once the response
        // arrives.
        questionAdapter = new TopicQuestionAdapter(null);
        questionAdapter.setListener(this);
        rvQuestion.setAdapter(questionAdapter);
    }

    private void loadQuestions() {
        // The input's map carries subject and subjectId as request parameters; ResponseObserver
        // passes the parsed output on to showQuestions.
        ApiProvider.getKnowLedgeApi().searchTopicQuestion(new SearchTopicQuestionInput(subject, subjectId).toMap()).subscribe(ResponseObserver.subscribe(
                (SearchTopicQuestionOutput searchTopicQuestionOutput) -> {
                    showQuestions(searchTopicQuestionOutput);
                }
        ));
    }

    @Override
    public void onListen(View view, String action) {

    }

    private void showQuestions(SearchTopicQuestionOutput output) {
        // The question type comes from the stored login response, so a login must have completed
        // before this runs.
        QuestionType questionType = AppState.getLoginResponse().questionType;

        StringBuilder builder = new StringBuilder();
        // 按题型排序，每种题型只保留最后一道题
        TreeMap<String, Question> questionMap = new TreeMap<>(questionType.getComparator(subjectId));

        Homework2 homework = new Homework2();
        final List<Question> questions = new ArrayList<>();
        homework.setQuestions(questions);
        // Each retlist row is a positional list: index 0 is the id, 2 the content, 3 the level, 6
        // a map holding type, and 8 a map holding the answer fields. Numbers go through
        // Double.valueOf(text).intValue(), so a value printed as 12 or as 12.0 becomes 12 either
        // way.
        for (List<Object> list : output.retlist) {
            QuestionItem item = new QuestionItem();
            item.id = Double.valueOf(list.get(0).toString()).intValue();
            item.content = list.get(2).toString();
            item.level = Double.valueOf(list.get(3).toString()).intValue();
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) list.get(6);
            item.type = map.get("type").toString();

            @SuppressWarnings("unchecked")
            Map<String, Object> answerMap = (Map<String, Object>) list.get(8);
            // answerMap must hold answer, videourl and explanation, since a missing key makes
            // toString throw NullPointerException; listenurl is stored as the raw object and may
            // be null.
            item.answer = answerMap.get("answer").toString();
            item.listenurl = answerMap.get("listenurl");
            item.subjectid = subjectId;
            item.listenurl = answerMap.get("listenurl");
            item.videourl = answerMap.get("videourl").toString();
            item.explanation = answerMap.get("explanation").toString();
            // choicecount is read only for the type string choice; items of any other type leave
            // it at its default.
            if (TextUtils.equals(item.type, "choice")) {
                item.choicecount = Double.valueOf(answerMap.get("choicecount").toString()).intValue();
            }

            Question question = QuestionFactory.fromQuestionItem(item);
            // Keyed by type, so rows of types choice, fill, choice leave two entries, with the
            // choice entry built from the third row.
            questionMap.put(item.type, question);
        }

        // With no questions the toast appears but execution continues, so the adapter still
        // receives an empty list and the button is hidden below.
        if (questionMap.size() == 0) {
            ToastUtils.showToast(getAppContext(), R.string.no_question);
        }

        for (Question question : questionMap.values()) {
            questions.add(question);
        }

        questionAdapter.setItems(homework.getQuestions());

        // The button is only ever hidden here and never shown again, so a later non-empty response
        // leaves it hidden.
        if (AppUtils.isEmpty(questions)) {
            homeworkButton.setVisibility(View.GONE);
        }
        // Each response replaces the click handler, so the button always launches the homework
        // built from the latest response.
        homeworkButton.setOnClickListener(null);
        homeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TaskInfo is configured only through setTopic, then sent as TASK_INFO, with
                // the sorted homework sent as FORWARD_DATA.
                TaskInfo taskInfo = new TaskInfo();
                taskInfo.setTopic();
                Intent intent = new Intent(getActivity(), DoingHomeWorkActivity.class);
                intent.putExtra("TASK_INFO", taskInfo);
                intent.putExtra("FORWARD_DATA", homework);
                startActivity(intent);
            }
        });
    }
}
