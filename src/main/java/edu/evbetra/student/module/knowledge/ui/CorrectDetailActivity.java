/*
 * Shows a student's correction summary for a homework paper: a progress ring and rank text built
 * from a StudentFailedQuestionOutput, counts of corrected and wrong questions, and a grid of the
 * paper's questions. initViews copies the output, counts and HomeworkDetailProvider from the
 * launching intent into fields. loadData then binds the views and renders everything from those
 * fields, so it relies on initViews having run first. Tapping a question opens
 * QuestionDetailActivity for it, and the rank icon opens a single reused RankQuestionDialog.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.content.Intent;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.view.ProgressRingView;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.response.StudentFailedQuestionOutput;
import edu.evbetra.student.module.task.ui.QuestionDetailActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkDetailProvider;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.view.RankQuestionDialog;

public class CorrectDetailActivity extends BaseActivity {
    private TextView rankView;
    private TextView ratioView;
    private TextView correctedNumberView;
    private TextView errorView;
    private TextView answerCardView;
    private LinearLayout container;
    private ImageView backImage;
    private TextView videoView;
    private TextView titleContent;
    private LinearLayout progressLayout;
    private ProgressRingView progressRing;
    private TextView scoreView;
    private TextView questionSummaryView;
    private TextView questionTotalView;
    private ImageView rankQuestionIcon;

    private StudentFailedQuestionOutput correctOutput;
    private int count;
    private RankQuestionDialog rankDialog;
    private HomeworkDetailProvider provider;
    private TaskInfo taskInfo;
    private int uncorrectCount;//未订正的
    /**
     * Runs the pattern through String.format and turns the resulting markup into styled text, so
     * the format strings can carry HTML tags around the inserted values.
     */
    private Spanned formatHtml(String format, Object... args) {
        return HtmlUtils.fromHtml(String.format(format, args));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_correct_detail;
    }

    /**
     * Width of one cell in a five-column grid. It takes the shortest screen side, subtracts the
     * container's left and right margins, subtracts an 8dp margin on each side of each of the five
     * cells, and splits the rest evenly. With a 1080px side, 30px margins and 16px for the dimen:
     * (1080 - 60 - 160) / 5 = 172. The cast requires the container's layout params to be margin
     * params, otherwise it throws ClassCastException.
     */
    protected int getItemWidth(ViewGroup container) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        int viewMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_8);
        int leftMargin = layoutParams.leftMargin;
        int rightMargin = layoutParams.rightMargin;
        int parentWidth = AppUtils.getScreenMinSide();
        int colCount = 5;
        return (parentWidth - rightMargin - leftMargin - viewMargin * (colCount * 2)) / colCount;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadData() {
        rankView = (TextView) findViewById(R.id.tv_rank);
        ratioView = (TextView) findViewById(R.id.tv_ratio);
        correctedNumberView = (TextView) findViewById(R.id.tv_corrected_number);
        errorView = (TextView) findViewById(R.id.tv_error);
        answerCardView = (TextView) findViewById(R.id.tv_answer_card);
        container = (LinearLayout) findViewById(R.id.container);
        backImage = (ImageView) findViewById(R.id.student_title_back_img);
        videoView = (TextView) findViewById(R.id.student_video);
        titleContent = (TextView) findViewById(R.id.student_title_content);
        progressLayout = (LinearLayout) findViewById(R.id.view_progress);
        progressRing = (ProgressRingView) findViewById(R.id.prv_process);
        scoreView = (TextView) findViewById(R.id.tv_score);
        questionSummaryView = (TextView) findViewById(R.id.tv_question_summary);
        questionTotalView = (TextView) findViewById(R.id.tv_question_total);
        rankQuestionIcon = (ImageView) findViewById(R.id.iv_rank_question);


        StudentFailedQuestionOutput output = this.correctOutput;
        // The ring takes a whole-number percent and the cast truncates, so a rate of 0.876 becomes
        // 87.
        progressRing.setProgress((int) (output.correct_rate * 100.0));

        scoreView.setText(HomeworkUtils.getRankName(this, output.correct_rate));
        rankView.setText(formatHtml(getString(R.string.health_format), output.rank_num, output.classmate_num));
        // Adding 0.005 before scaling rounds the shown percent to the nearest whole number: 0.876
        // gives (int) 88.1 = 88, while 0.874 gives (int) 87.9 = 87.
        ratioView.setText(formatHtml(getString(R.string.cor_format), (int) (100 * (output.correct_rate + 0.005))));
        correctedNumberView.setText(formatHtml(getString(R.string.corrected_number_format, output.correct_num)));
        errorView.setText(getString(R.string.total_wrong_question, output.uncorrect_num));
        // The second format argument is passed as a fixed 0 here, and the first is the COUNT extra
        // read in initViews.
        questionSummaryView.setText(getString(R.string.question_total_format, count, 0));
        questionTotalView.setText(getString(R.string.correct_format, output.correct_num));

        // The dialog is created on the first tap and the same instance is shown again on later
        // taps, under a fixed fragment tag.
        rankQuestionIcon.setOnClickListener(v -> {
            if (rankDialog == null) {
                rankDialog = new RankQuestionDialog();
            }
            rankDialog.show(getSupportFragmentManager(), "RankQuestionDialog");
        });

        // Each question cell gets the width computed above. A tap opens that question's detail
        // page with the CORRECTED flag set to false, launched with request code 10 so its result
        // can be told apart.
        HomeworkUtils.renderPaperQuestions(provider, container, getItemWidth(container), question -> {
            Intent intent = new Intent(getHostActivity(), QuestionDetailActivity.class);
            intent.putExtra("QUESTION_ID", question.getId());
            intent.putExtra("PROVIDER", provider.toDetailProvider());
            intent.putExtra("CORRECTED", false);
            startActivityForResult(intent, 10);
        });

    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // loadData dereferences this object straight away for the rate, rank and counts, so the
        // launching intent has to carry it under this key.
        correctOutput = intent.getParcelableExtra("CORRECT_OUTPUT");
        count = intent.getIntExtra("COUNT", 0);
        provider = (HomeworkDetailProvider) intent.getSerializableExtra("FORWARD_DATA");
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        uncorrectCount = intent.getIntExtra("UNCORRECT_COUNT", 0);
    }
}
