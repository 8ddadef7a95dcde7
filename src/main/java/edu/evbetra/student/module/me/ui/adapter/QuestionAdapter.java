/*
 * Lists questions with a 1-based number, a difficulty label, a type name and the question body
 * rendered as HTML with formulas. HtmlUtils2.buildQuestionHtml merges the content and answer, and
 * AppUtils.setFormulaText draws the result. Type names other than choice come from the question
 * types in the stored login response.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.utils.AppUtils;

import java.util.Collection;

public class QuestionAdapter extends BaseRecyclerAdapter<Question, QuestionAdapter.QuestionViewHolder> {

    public QuestionAdapter(Collection<Question> data) {
        super(data);
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder {

        public TextView numberView;
        public TextView typeNameView;
        public TextView levelView;
        public TextView contentView;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
            typeNameView = (TextView) itemView.findViewById(R.id.tv_type_name);
            levelView = (TextView) itemView.findViewById(R.id.tv_level);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_lesson_question;
    }

    @Override
    protected QuestionViewHolder createViewHolder(View itemView) {
        return new QuestionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        Question item = items.get(position);
        String html = HtmlUtils2.buildQuestionHtml(item.content, item.answer);
        AppUtils.setFormulaText(holder.contentView, html);
        // Numbering is position + 1, so the first row shows 1.
        holder.numberView.setText(String.valueOf(position + 1));
        String[] questionLevel = AppUtils.getStringArray(R.array.question_level);
        // level 判断是否在question_level里
        if (item.level > 0 && (item.level - 1) < questionLevel.length) {
            // level is 1-based: level 1 reads questionLevel[0]. Level 0, negative values and
            // values past the array fall back to teacher_unknow_level; with a three-entry array,
            // level 3 is the last valid one.
            holder.levelView.setText(AppUtils.getFormattedString(R.string.teacher_question_level, questionLevel[item.level - 1]));
        } else {
            holder.levelView.setText(R.string.teacher_unknow_level);
        }
        // choice has its own string. Every other type is looked up by name in questionType, which
        // needs AppState.getLoginResponse() to return a response.
        if ("choice".equals(item.type)) {
            holder.typeNameView.setText(R.string.lesson_choice_question);
        } else {
            QuestionType questionType = AppState.getLoginResponse().questionType;
            holder.typeNameView.setText(questionType.getName(item.type));
        }
    }

}
