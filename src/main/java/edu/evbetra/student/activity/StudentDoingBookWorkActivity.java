/*
 * Runs a short practice session on textbook questions and then shows its score, using one activity
 * in two modes chosen by the submit extra. In answering mode readIntentExtras takes the question
 * pool from str_list, keeps at most five question ids (picked at random when the pool is larger)
 * and writes them into qidList, and onResume queries those questions through
 * WorkQuestionsSubscriber. Submitting starts a new instance in result mode that gets the answered
 * details as list_data and the same qidList, and the current instance finishes. Result mode counts
 * right and wrong answers, shows the percentage, and offers back and change; change restarts
 * answering mode with the same pool. Tapping a question opens its explanation only when canView is
 * set, and otherwise starts a membership query.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.evbetra.library.util.HtmlTextParser;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.BookWorkAdapter;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.common.ApiSubscriber;
import edu.evbetra.student.common.CollectionUtils;
import edu.evbetra.student.common.DataConverter;
import edu.evbetra.student.model.QueryStuLessonQuestionInput;
import edu.evbetra.student.model.QueryStuMemberStateInput;
import edu.evbetra.student.model.QueryStuOneSubMemberInput;
import edu.evbetra.student.model.teacher.OneQuestionDetailInfo;
import edu.evbetra.student.model.teacher.QuestionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 课本习题界面
 */
public class StudentDoingBookWorkActivity extends BaseActivity implements View.OnClickListener,
        BookWorkAdapter.OnQuestionClickListener {

    /**
     * Starts empty, but readIntentExtras replaces it with the Gson result of list_data, which is
     * null when that extra is absent.
     */
    List<OneQuestionDetailInfo.QuestionInfo> questionDetails = new ArrayList<>();
    private ListView listView;
    private View viewChange;
    private View viewBack;
    private View viewCollection;
    private View viewBackAndChange;
    private TextView rightPercent;

    /**
     * Counted only from list_data, so both stay zero in answering mode.
     */
    private int rightCount;
    private int wrongCount;
    private Button submitButton;

    /**
     * A bracketed, comma-separated id list such as [7,9,12]; it is built in answering mode,
     * arrives through the qidlist extra in result mode, and is sent as the question query.
     */
    private String qidList;
    private String knowledge;
    String subjectId;
    /**
     * True selects result mode: score summary, back and change buttons, and no submit button.
     */
    boolean submit;
    /**
     * Decides whether tapping a question opens its explanation or queries membership; it is
     * carried into result mode through the canview extra.
     */
    boolean canView;
    /**
     * Created on first use by showKnowledgeCard and reused afterwards.
     */
    PopupWindow knowledgeCardPopup;

    BookWorkAdapter workAdapter;
    private List<QuestionInfo> questions = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_doing_bookwork;
    }

    /*生成从min到max中的n个不重复的随机数*/
    private static int[] pickRandomIndices(int min, int max, int n) {
        // Returns null when the range is reversed or too small for n, e.g. min 0, max 3 and n 5
        // give len 4 and null.
        int len = max - min + 1;

        if (max < min || n > len) {
            return null;
        }
        int[] source = new int[len];
        for (int i = min; i < min + len; i++) {
            source[i - min] = i;
        }
        int[] result = new int[n];
        Random rd = new Random();
        int index = 0;
        for (int i = 0; i < result.length; i++) {
            //在待选数组中随机一个数
            index = Math.abs(rd.nextInt() % len--);
            // E.g. for min 0 and max 6 the source is 0..6; if index 2 is drawn, 2 is taken and 6
            // moves into slot 2, leaving 0,1,6,3,4,5 for the next draw, so no value repeats.
            result[i] = source[index];
            //待选数组最后一个数复制到被选中的位置，并将其排除在待选数之外
            source[index] = source[len];
        }
        return result;
    }

    @Override
    protected void readIntentExtras() {
        canView = getIntent().getBooleanExtra("canview", false);
        knowledge = getIntent().getStringExtra("knowledge");
        subjectId = getIntent().getStringExtra("subjectid");
        submit = getIntent().getBooleanExtra("submit", false);
        qidList = getIntent().getStringExtra("qidlist");
        String listStr = getIntent().getStringExtra("list_data");
        Gson gson = new Gson();
        // A missing list_data extra yields null here, which skips the counting below.
        questionDetails = gson.fromJson(listStr, new QuestionDetailListType(this).getType());
        if (null != questionDetails) {
            for (OneQuestionDetailInfo.QuestionInfo detailInfo : questionDetails) {
                if (detailInfo.isright) {
                    rightCount++;
                } else {
                    wrongCount++;
                }
            }
        }
        questions = gson.fromJson(getIntent().getStringExtra("str_list"), new QuestionListType(this).getType());
        // In result mode qidList already came from the qidlist extra, so no new selection is made.
        if (!submit) {
            StringBuilder qB = new StringBuilder();
            qB.append("[");
            // Pools of five or fewer are used whole and in order; larger pools get five distinct
            // random indices, so a later change click can produce a different set.
            if (questions.size() <= 5) {
                for (int i = 0; i < questions.size(); i++) {
                    QuestionInfo question = questions.get(i);
                    qB.append(question.id).append(",");
                }
            } else {
                int[] indices = pickRandomIndices(0, questions.size() - 1, 5);
                if (null != indices) {
                    for (int i = 0; i < indices.length; i++) {
                        QuestionInfo question = questions.get(indices[i]);
                        qB.append(question.id).append(",");
                    }
                }
            }
            // Drops the trailing comma and closes the bracket, e.g. "[7,9," becomes "[7,9]"; with
            // an empty pool the builder holds only "[" and is left that way.
            if (qB.toString().length() > 1) {
                int idx = qB.lastIndexOf(",");
                qB.deleteCharAt(idx).append("]");
            }
            qidList = qB.toString();
        }
    }

    @Override
    protected void initTitle() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new DoingWorkBackListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.student_yj_lesson);
        TextView confirmTitle = (TextView) findViewById(R.id.student_title_confirm);
        confirmTitle.setVisibility(View.VISIBLE);
        confirmTitle.setText(R.string.student_knowledge_card);
        confirmTitle.setOnClickListener(new KnowledgeCardClickListener(this));
    }

    @Override
    protected void initViews() {
        viewCollection = findViewById(R.id.view_collection);
        rightPercent = (TextView) findViewById(R.id.right_percent);
        listView = (ListView) findViewById(R.id.listview_homework);
        submitButton = (Button) findViewById(R.id.button_submit);
        submitButton.setOnClickListener(this);
        viewBackAndChange = findViewById(R.id.view_back_and_change);
        viewChange = findViewById(R.id.view_change);
        viewChange.setOnClickListener(this);
        viewBack = findViewById(R.id.view_back);
        viewBack.setOnClickListener(this);

        if (submit) {
            viewBackAndChange.setVisibility(View.VISIBLE);
            viewCollection.setVisibility(View.VISIBLE);
            // Share of right answers, e.g. 3 right and 2 wrong give 0.6 and a rounded value of 60,
            // which is passed as a string into the collect text that HtmlTextParser renders.
            float percent = rightCount * 1f / (wrongCount + rightCount);
            int value = Math.round(100 * percent);
            String collect = getResources().getString(R.string.student_yj_practice_collect, rightCount, wrongCount, String.valueOf(value));
            rightPercent.setText(HtmlTextParser.parse(collect));
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
            viewCollection.setVisibility(View.GONE);
            viewBackAndChange.setVisibility(View.GONE);
        }
        // The adapter starts with no items and gets the submit flag.
        workAdapter = new BookWorkAdapter(new ArrayList<>(), submit, this);
        listView.setAdapter(workAdapter);
    }

    @Override
    protected void onResume() {
        // Queries on every resume, so returning to this screen reloads the same qidList.
        super.onResume();
        QueryStuLessonQuestionInput input = new QueryStuLessonQuestionInput();
        input.qidlist = qidList;
        input.subjectid = subjectId;
        fetchQuestions(input);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit:
                // Records the submission for this subject with the number of question details,
                // then hands the details, the pool, qidList and canView to a result-mode instance.
                DataConverter.onWorkSubmitted(Integer.valueOf(subjectId), questionDetails.size());
                Intent intent = new Intent(this, StudentDoingBookWorkActivity.class);
                Gson gson = new Gson();
                intent.putExtra("list_data", gson.toJson(questionDetails));
                intent.putExtra("knowledge", knowledge);
                intent.putExtra("qidlist", qidList);
                intent.putExtra("subjectid", subjectId);
                intent.putExtra("str_list", gson.toJson(questions));
                intent.putExtra("submit", true);
                intent.putExtra("canview", canView);
                startActivity(intent);
                break;
            case R.id.view_change:
                // No list_data or qidlist is passed, so the new instance starts in answering mode
                // and draws a fresh selection from the same pool.
                intent = new Intent(this, StudentDoingBookWorkActivity.class);
                gson = new Gson();
                intent.putExtra("knowledge", knowledge);
                intent.putExtra("subjectid", subjectId);
                intent.putExtra("submit", false);
                intent.putExtra("str_list", gson.toJson(questions));
                startActivity(intent);
                break;
        }
        // Runs after every click handled here, so each branch replaces this screen; the back view
        // has no case of its own and only reaches this finish.
        finish();
    }

    final void showKnowledgeCard() {
        // The popup is built once and its text is bound only at creation, so later calls show the
        // knowledge text captured then.
        if (null != knowledgeCardPopup) {
            knowledgeCardPopup.showAsDropDown(findViewById(R.id.student_title_layout), 0, 0);
        } else {
            final View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.student_lessonwork_pop_knowledge_card, null);
            knowledgeCardPopup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // It takes focus and accepts outside touches, and its root layout gets a
            // PopupTouchListener that is handed that layout.
            knowledgeCardPopup.setFocusable(true);
            knowledgeCardPopup.setOutsideTouchable(true);
            ColorDrawable drawable = new ColorDrawable(0x0b000000);
            knowledgeCardPopup.setBackgroundDrawable(drawable);
            knowledgeCardPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
            layout.setOnTouchListener(new PopupTouchListener(this, layout));
            TextView cardContent = (TextView) layout.findViewById(R.id.knowledge_card);
            CollectionUtils.bindText(cardContent, knowledge);
            // Anchored under the title bar with no offset, the same as the reuse path above.
            knowledgeCardPopup.showAsDropDown(findViewById(R.id.student_title_layout), 0, 0);
        }

    }

    private void fetchQuestions(QueryStuLessonQuestionInput input) {
        // The progress dialog opens before the query; WorkQuestionsSubscriber handles the reply on
        // the main thread.
        showProgressDialog(R.string.loading);
        ApiClient.getInstance().queryStuLessonQuestion(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new WorkQuestionsSubscriber(this));
    }

    private void queryMemberState(int subjectid) {
        // Called from onQuestionClick when canView is false; WorkMemberSubscriber gets the member
        // state on the main thread.
        showProgressDialog(R.string.loading);
        QueryStuMemberStateInput input = new QueryStuMemberStateInput();
        input.subjectid = subjectid;
        ApiClient.getInstance().queryStuMemberState(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new WorkMemberSubscriber(this));
    }

    /**
     * Queries membership for one subject through an ApiSubscriber with DoingWorkSubMemberListener
     * and shows no progress dialog of its own; unlike queryMemberState it is package-visible.
     */
    final void checkSubMember(int subjectid) {
        QueryStuOneSubMemberInput input = new QueryStuOneSubMemberInput();
        input.subjectid = subjectid;
        ApiSubscriber subscriber = new ApiSubscriber
                .ApiSubscriberBuilder<>(this, false).setListener(new DoingWorkSubMemberListener(this)).build();
        ApiClient.getInstance().queryStuOneSubMember(input.toMap())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    @Override
    public void onQuestionClick(OneQuestionDetailInfo.QuestionInfo item) {
        // With canView set, the question's video URL, explanation and numeric subject id go to
        // StudentQuestionResolveActivity; without it the tap triggers a membership query.
        if (canView) {
            Intent intent = new Intent(StudentDoingBookWorkActivity.this, StudentQuestionResolveActivity.class);
            intent.putExtra("video", item.getVideourl());
            intent.putExtra("explanation", item.getExplanation());
            intent.putExtra("subject_id", Integer.valueOf(subjectId));
            startActivity(intent);
        } else queryMemberState(Integer.valueOf(subjectId));
    }
}
