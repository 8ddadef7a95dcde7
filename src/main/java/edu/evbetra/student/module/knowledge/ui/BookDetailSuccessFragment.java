/*
 * Shows the result page after a level is passed. The page has a 1-based answer card of question
 * circles in rows of five, the level's stars, and a pass count fetched from the server.
 * parseArguments must run before setListeners because it fills bookDetail and spacing.
 * setListeners looks up the views, sizes and places the circles, and starts the pass-count
 * request. Tapping a circle opens the question list at that index. Retry clears the answers and
 * starts the homework again. Study closes the activity.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.entity.GetLevelUnitPassCountOutput;
import edu.evbetra.student.module.main.entity.IDetailQuestion;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.me.api.input.GetLevelUnitPassCountInput;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.module.task.ui.DoingHomeWorkActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.StarView;
import edu.evbetra.student.view.StarViewAnimator;

import io.reactivex.Observable;

import java.util.ArrayList;

public class BookDetailSuccessFragment extends BaseFragment {
    private BookDetailActivity.BookDetailInfo bookDetail;
    private LinearLayout questionContainer;

    private TextView countText;
    private StarView starView;
    private LinearLayout statsLayout;
    private TextView answerCardText;
    private Button retryButton;
    private Button studyButton;

    private int itemSize;
    private int spacing;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_book_detail_success;
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        // spacing is read here, not in setListeners, because calculateItemWidth and every circle's
        // margins depend on it being set first.
        bookDetail = (BookDetailActivity.BookDetailInfo) bundle.getSerializable("BOOK_DETAIL");
        spacing = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_8);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void setListeners() {
        // The views are looked up here rather than in the empty initViews, so every step below
        // depends on this block running first.
        countText = (TextView) rootView.findViewById(R.id.tv_count);
        starView = (StarView) rootView.findViewById(R.id.star_view);
        statsLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout3);
        answerCardText = (TextView) rootView.findViewById(R.id.tv_answer_card);
        questionContainer = (LinearLayout) rootView.findViewById(R.id.container);
        retryButton = (Button) rootView.findViewById(R.id.tv_retry);
        studyButton = (Button) rootView.findViewById(R.id.tv_study);

        // This must come before any circle is added, because addQuestionCircle sizes each circle
        // with itemSize.
        itemSize = calculateItemWidth(questionContainer);

        // The format argument is the number of selected questions, not the number of
        // sub-questions.
        answerCardText.setText(HtmlUtils.fromHtml(getString(R.string.answer_card_format, bookDetail.mSelectQuestions.size())));

        studyButton.setOnClickListener(v -> getActivity().finish());
        retryButton.setText(getString(R.string.stu_lesson_change_ques));
        // fromIterable with no scheduler runs forEach synchronously, so every sub-question answer
        // is cleared before the homework activity is started. This activity then finishes, so the
        // user does not return to this result page.
        retryButton.setOnClickListener(v -> {
            Observable.fromIterable(bookDetail.mSelectQuestions)
                    .map(Question::getSubQuestions)
                    .flatMap(Observable::fromIterable)
                    .forEach(SubQuestion::clearAnswer);
            Intent intent = new Intent(getActivity(), DoingHomeWorkActivity.class);
            intent.putExtra("FORWARD_DATA", bookDetail.mHomework2);
            intent.putExtra("TASK_INFO", bookDetail.mTaskInfo);
            startActivity(intent);

            getActivity().finish();
        });

        // 添加题号选项
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_paper_questin_header, questionContainer, false);
        ((TextView) header.findViewById(R.id.tv_type_name)).setText(getString(R.string.choice_question));
        // The header is added first so it sits above all rows of circles.
        questionContainer.addView(header);

        // A plain LinearLayout defaults to horizontal; circles are placed in rows of five, each
        // row its own LinearLayout.
        LinearLayout ll = new LinearLayout(getActivity());
        // Question i goes into row i / 5. At i = 5 and i = 10 the full row is attached and a new
        // one begins, so 12 questions give rows of 5, 5 and 2.
        ArrayList<Question> questions = bookDetail.mSelectQuestions;
        for (int i = 0; i < questions.size(); i++) {
            if (i > 0 && i % 5 == 0) {
                questionContainer.addView(ll);
                ll = new LinearLayout(getActivity());
            }
            Question question = questions.get(i);
            // The list position i becomes the circle's index, so the label shows i + 1.
            addQuestionCircle(ll, new QuestionWrapper(question, i));
        }
        // This attaches the last row, which may be partial. With no questions it attaches one
        // empty row.
        questionContainer.addView(ll);

        // The request is asynchronous, so countText keeps its layout text until showPassCount
        // runs.
        loadPassCount();

        starView.setLevel(bookDetail.level);
        new StarViewAnimator(starView, bookDetail.rightCount).advance();
    }

    private void showPassCount(GetLevelUnitPassCountOutput rsp) {
        // The view was found in setListeners before the request was sent.
        countText.setText(getString(R.string.pass_message, rsp.pass_count));
    }

    private void loadPassCount() {
        GetLevelUnitPassCountInput input = new GetLevelUnitPassCountInput(bookDetail.mTaskInfo.unitId, bookDetail.level);
        // showPassCount runs only when ResponseObserver treats the response as a success.
        ApiProvider.getMeApi().getLevelUnitPassCount(input.toMap()).subscribe(ResponseObserver.subscribe(this::showPassCount));
    }

    protected void addQuestionCircle(LinearLayout container, IDetailQuestion question) {
        TextView circle = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_subquestion_circle_blue2, container, false);
        // Evaluation runs left to right, so the int addition happens before the string
        // concatenation. Index 0 gives "1", not "01".
        circle.setText(question.getIndex() + 1 + "");
        Resources res = getActivity().getResources();
        // QuestionWrapper.isTcs always returns false, so circles built from it get white text.
        int textColor = question.isTcs() ? res.getColor(R.color.gray33) : res.getColor(R.color.white);
        circle.setTextColor(textColor);

        // Inflating with container as root but not attaching still gives the view LinearLayout
        // params. These extend MarginLayoutParams, so the cast holds.
        ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) circle.getLayoutParams();
        lps.leftMargin = spacing;
        lps.rightMargin = spacing;
        lps.topMargin = spacing;
        lps.bottomMargin = spacing;
        lps.width = itemSize;
        lps.height = itemSize;
        circle.setLayoutParams(lps);

        // The ratio is multiplied by ten and truncated. 0.0 gives 0 (red), 1.0 gives 10 (green),
        // and 0.5 gives 5 (yellow). 0.95 gives 9, so it is yellow, not green.
        int ratio = Double.valueOf(question.getRatio() * 10).intValue();
        int bg;
        switch (ratio) {
            case 0:
                bg = R.drawable.circle_backgroud_red;
                break;
            case 10:
                bg = R.drawable.circle_backgroud_green;
                break;
            default:
                bg = R.drawable.circle_backgroud_yellow;
                break;
        }
        // isTcs 时使用虚线圆背景
        bg = question.isTcs() ? R.drawable.circle_backgroud_xuxian : bg;

        // The tag carries the question into the click listener, which reads its index back.
        circle.setTag(question);
        circle.setBackgroundDrawable(res.getDrawable(bg));
        circle.setOnClickListener(v -> {
            IDetailQuestion q = (IDetailQuestion) v.getTag();

            Intent intent = new Intent(getActivity(), BookQuestionListActivity.class);
            intent.putExtra("BOOK_DETAIL", bookDetail);
            intent.putExtra("POSITION", q.getIndex());
            startActivity(intent);
        });

        container.addView(circle);
    }

    /**
     * Five circles per row, each with left and right margins of spacing, use spacing * 10 of the
     * width. Example: min side 1080, container margins 0, spacing 24 gives (1080 − 240) / 5 = 168.
     * The container's params must be MarginLayoutParams, and spacing must already be set.
     */
    protected int calculateItemWidth(ViewGroup container) {
        ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        int minSide = AppUtils.getScreenMinSide() - lps.rightMargin - lps.leftMargin - spacing * 10;
        // 每行5个元素,并预留出10个元素的空隙
        return minSide / 5;
    }

    /**
     * Wraps a Question together with its list position so it can be drawn as a circle. The
     * subquestion index is 0, and isPaper and isTcs are false.
     */
    private static class QuestionWrapper implements IDetailQuestion {
        Question question;
        int index;

        public QuestionWrapper(Question question, int index) {
            this.question = question;
            this.index = index;
        }

        @Override
        public int getSubIndex() {
            return 0;
        }

        @Override
        public boolean isPaper() {
            return false;
        }

        @Override
        public long getId() {
            return question.id;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public double getRatio() {
            // This value drives the red, yellow or green choice in addQuestionCircle.
            return question.getCorrectRate();
        }

        @Override
        public boolean isTcs() {
            return false;
        }
    }
}
