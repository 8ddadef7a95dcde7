/*
 * Lists a sub-question's student answers as math views, one cell per answer string, and tells a
 * callback which answer slot was tapped. Empty slots show a numbered prompt instead. The answers
 * are read from the question at construction and again in reloadAnswers, so changes to the
 * question appear only after that call.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.utils.function.BiCallback;
import edu.evbetra.student.view.MathView;

public class MathAnswerAdapter extends BaseRecyclerAdapter<String, MathAnswerAdapter.MathAnswerViewHolder> {

    private final SubQuestion question;

    /**
     * Receives the question and the tapped slot index. It may be null, and then taps do nothing.
     */
    private final BiCallback<SubQuestion, Integer> callback;

    public MathAnswerAdapter(SubQuestion question, BiCallback<SubQuestion, Integer> callback) {
        super(question.getStudentAnswer());
        this.question = question;
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_math_view_answer;
    }

    @Override
    protected MathAnswerViewHolder createViewHolder(View view) {
        return new MathAnswerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MathAnswerViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        String curItem = items.get(position);
        if (TextUtils.isEmpty(curItem)) {
            // placeholder prompt for an answer slot that is still empty
            curItem = String.format("<span class='black'>%s</span>", context.getString(R.string.click_to_input, position + 1));
        }
        holder.mathView.setText(curItem);

        // The lambda captures the bind-time position, which is the slot index passed to the
        // callback.
        holder.itemView.setOnClickListener(view -> {
            if (callback != null) {
                callback.call(question, position);
            }
        });
    }

    public static class MathAnswerViewHolder extends RecyclerView.ViewHolder {
        public MathView mathView;

        public MathAnswerViewHolder(View itemView) {
            super(itemView);
            mathView = (MathView) itemView.findViewById(R.id.math_view);
        }
    }

    public void reloadAnswers() {
        // Re-reads the answers from the question and hands them to the base adapter as its new
        // list.
        setItems(question.getStudentAnswer());
    }
}
