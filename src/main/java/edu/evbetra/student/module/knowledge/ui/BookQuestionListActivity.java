/*
 * Lists the questions chosen on the detail screen, each with its answer, and scrolls to the one
 * the caller asked for. initViews reads the BookDetailInfo ("BOOK_DETAIL") and the start index
 * ("POSITION") from the intent, and loadData builds the list from them. Tapping an answer opens
 * the question's explanation screen.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.ui.adapter.AnswerCompareAdapter;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.utils.HomeworkUtils;

/**
 * 作业单题目列表
 */
public class BookQuestionListActivity extends BaseActivity implements AnswerCompareAdapter.OnAnswerClickListener {
    private ImageView backImage;
    private TextView titleView;
    private RecyclerView questionList;

    /**
     * Set only in initViews. loadData reads mSelectQuestions from it, so initViews must run first.
     */
    private BookDetailActivity.BookDetailInfo detailInfo;
    private int position;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_question_list;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onAnswerClick(int position, Question question) {
        // canView() is read at tap time, so the current membership decides access. The (int) cast
        // keeps the subject id as an int for openQuestionResolve.
        HomeworkUtils.openQuestionResolve(this, (int) detailInfo.mTaskInfo.subjectId, MemberManager.getInstance().canView(), question.getVideourl(), question.getExplanation());
    }

    @Override
    protected void loadData() {
        backImage = findViewById(R.id.student_title_back_img);
        titleView = findViewById(R.id.student_title_content);
        questionList = findViewById(R.id.recyclerView);

        backImage.setOnClickListener(v -> finish());
        titleView.setText(R.string.student_yj_lesson);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        questionList.setLayoutManager(layoutManager);

        AnswerCompareAdapter adapter = new AnswerCompareAdapter(detailInfo.mSelectQuestions);
        adapter.setListener(this);
        questionList.setAdapter(adapter);

        // POSITION defaults to 0, which leaves the list at its first question.
        layoutManager.scrollToPosition(position);

        MemberManager
                .getInstance()
                .getMemberLiveData()
                .observe(this, member -> {

                });

    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        detailInfo = (BookDetailActivity.BookDetailInfo) intent.getSerializableExtra("BOOK_DETAIL");
        position = intent.getIntExtra("POSITION", 0);

    }
}
