/*
 * Shows a math sub-question: its position, an optional title, a process list and a two-column grid
 * of answers. The constructor inflates the layout, fills the inherited view and recyclerView
 * fields, and wires MathAnswerAdapter so that a tapped answer opens its sub-question through
 * viewModel. update rebinds the header and reloads the answers before the base class updates.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.module.task.ui.adapter.MathAnswerAdapter;

public class MathAnswerView extends BaseAnswerView {


    private final MathAnswerAdapter answerAdapter;
    private final TextView titleView;
    private final TextView indexView;

    public MathAnswerView(Context context, SubQuestion question) {
        super(context, question);
        // Sets fields inherited from BaseAnswerView; getView returns this view.
        this.view = LayoutInflater.from(context).inflate(R.layout.view_math_answer, null);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rv_process);
        recyclerView.setNestedScrollingEnabled(false);

        RecyclerView answerView = (RecyclerView) view.findViewById(R.id.rv_answer);
        answerView.setLayoutManager(new GridLayoutManager(this.context, 2));
        answerAdapter = new MathAnswerAdapter(this.question, (subQuestion, integer) ->
                viewModel.openSubQuestion(subQuestion, integer));
        answerView.setAdapter(answerAdapter);

        titleView = (TextView) view.findViewById(R.id.tv_title);

        indexView = (TextView) view.findViewById(R.id.tv_index);

        bindQuestion();
    }

    /**
     * The index text is 1-based over the current question's sub-questions; subPos 0 out of 3 gives
     * the arguments 1 and 3.
     */
    private void bindQuestion() {
        //set index
        indexView.setText(context.getString(R.string.sub_index, question.getSubPos() + 1,
                viewModel.getCurrentQuestion().mSubQuestions.size()));

        //set title
        String title = question.getTitle();
        titleView.setText(title);
        // A null or empty title hides the title view entirely.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void update() {
        // The header and answers are refreshed before super.update runs.
        bindQuestion();
        answerAdapter.reloadAnswers();
        super.update();
    }

    @Override
    public View getView() {
        return view;
    }
}
