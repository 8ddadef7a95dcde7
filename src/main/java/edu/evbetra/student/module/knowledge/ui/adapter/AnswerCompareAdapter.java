/*
 * Binds each question to a row that compares answers. The row shows the question content, the
 * correct option letters and the student's chosen letters, both taken from the first sub-question
 * only. The student's answer is colored by whether the whole question is right. The row's done
 * button reports the position and the question to an optional listener.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.utils.AppUtils;

import java.util.Collection;
import java.util.List;

public class AnswerCompareAdapter extends BaseRecyclerAdapter<Question, AnswerCompareAdapter.AnswerViewHolder> {
    private OnAnswerClickListener listener;

    protected int getLayoutId() {
        return R.layout.item_book_detail_failed;
    }

    public AnswerCompareAdapter(Collection<Question> questions) {
        super(questions);
    }

    protected AnswerViewHolder createAnswerHolder(View itemView) {
        return new AnswerViewHolder(itemView);
    }

    /**
     * Holder creation goes through createAnswerHolder, so a subclass can override that method to
     * change the holder type.
     */
    @Override
    protected AnswerViewHolder createViewHolder(View itemView) {
        return createAnswerHolder(itemView);
    }

    public void setListener(OnAnswerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        final int pos = position;
        final Question question = items.get(pos);
        AppUtils.setFormulaText(holder.contentText, question.content);

        boolean isRight = question.allRight();

        // Only the first sub-question is compared, so each question needs at least one
        // sub-question.
        SubQuestion firstSubQuestion = question.mSubQuestions.get(0);
        holder.rightAnswerText.setText(buildAnswerLetters(firstSubQuestion.getRightAnswer()));

        String studentAnswer = buildAnswerLetters(firstSubQuestion.getStudentAnswer());
        // When no option is chosen, buildAnswerLetters returns "". The row then shows the
        // "nothave" text instead.
        if (TextUtils.isEmpty(studentAnswer)) {
            studentAnswer = context.getString(R.string.nothave);
        }
        holder.myAnswerText.setText(studentAnswer);
        // The color follows allRight() for the whole question, not just the first sub-question.
        holder.myAnswerText.setTextColor(context.getResources().getColor(isRight ? R.color.colorPrimary2 : R.color.circle_orange));

        holder.doneText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAnswerClick(pos, question);
            }
        });
    }

    /**
     * 构造字母列表,使用逗号分隔,例如:A,B,C,...
     *
     * @param answers 答案列表
     */
    private String buildAnswerLetters(List<String> answers) {
        // An entry's position is its option. Each non-empty entry at index i adds the character 65
        // + i, which is 'A' for index 0. For ["x", "", "y"] the result is "A,C". The trailing
        // comma is dropped, and an empty or all-empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < answers.size(); i++) {
            if (TextUtils.isEmpty(answers.get(i))) {
                continue;
            }
            char letter = (char) (65 + i);
            sb.append(letter).append(",");
        }
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static class AnswerViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;
        public TextView rightAnswerText;
        public TextView myAnswerText;
        public TextView doneText;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            rightAnswerText = (TextView) itemView.findViewById(R.id.tv_right);
            doneText = (TextView) itemView.findViewById(R.id.tv_yijao);
            myAnswerText = (TextView) itemView.findViewById(R.id.tv_mine);
        }
    }

    public interface OnAnswerClickListener {
        void onAnswerClick(int index, Question question);
    }
}
