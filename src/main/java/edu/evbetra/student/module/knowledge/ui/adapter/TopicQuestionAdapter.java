/*
 * Renders each Question as a numbered row with its type name, an optional listen area and
 * formula-capable content. Type names come from the question-type table in the login response,
 * read once at construction. For any type other than "choice", the content is wrapped into HTML
 * together with a JSON list of the sub-questions' numbers, types, correct answers, titles and
 * options.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.library.model.QuestionAnswer;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TopicQuestionAdapter extends BaseRecyclerAdapter<Question, TopicQuestionAdapter.QuestionViewHolder> {
    private QuestionListenListener listener;
    /**
     * Taken from AppState's login response in the constructor, so an existing adapter does not
     * reflect a login made later.
     */
    private final QuestionType questionTypes;

    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        public TextView numberView;
        public TextView typeNameView;
        public TextView contentView;
        public View listenView;

        public QuestionViewHolder(View itemView) {
            super(itemView);

            numberView = itemView.findViewById(R.id.tv_number);
            contentView = itemView.findViewById(R.id.tv_content);
            typeNameView = itemView.findViewById(R.id.tv_type_name);
            listenView = itemView.findViewById(R.id.ll_listen);
        }
    }

    public TopicQuestionAdapter(Collection items) {
        super(items);
        questionTypes = AppState.getLoginResponse().questionType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_topic_question;
    }

    @Override
    protected QuestionViewHolder createViewHolder(View view) {
        return new QuestionViewHolder(view);
    }

    public void setListener(QuestionListenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        Question question = items.get(position);
        Context context = holder.itemView.getContext();
        String typeName = questionTypes.getName(question.type);
        // A resolved name of exactly "choice" is replaced by the localized choice label; other
        // names are shown as returned.
        if (TextUtils.equals(typeName, "choice")) {
            typeName = context.getString(R.string.choice_question);
        }
        // Rows are numbered from 1, so position 0 shows "1".
        holder.numberView.setText("" + (position + 1));
        holder.typeNameView.setText(typeName);

        // When the flag is set, the listener receives the listen view and URL during binding
        // rather than on click, so it runs again on every rebind of the row.
        if (HomeworkUtils.isFlagSet(question.flag)) {
            holder.listenView.setVisibility(View.VISIBLE);
            String url = question.listenurl;
            if (listener != null) {
                listener.onListen(holder.listenView, url);
            }
        } else {
            holder.listenView.setVisibility(View.GONE);
        }
        // One QuestionAnswer is built per sub-question. mSubQuestions is iterated for every type,
        // including "choice", so it must not be null.
        List<QuestionAnswer> answer = new ArrayList<>();
        for (SubQuestion q : question.mSubQuestions) {
            QuestionAnswer a = new QuestionAnswer();
            a.num = q.getNum();
            a.qtype = q.getQtype();
            a.subcontent = new QuestionAnswer.Sub();
            a.subcontent.correct = q.getRightAnswer();
            a.subcontent.title = q.getTitle();
            a.subcontent.opts = q.getOpts();
            answer.add(a);
        }
        String contentStr = question.content;
        // This compares the raw question.type, not the resolved name. A "choice" question keeps
        // its raw content, and the JSON built above is not used for it.
        if (!TextUtils.equals("choice", question.type)) {
            contentStr =
                    HtmlUtils2.buildQuestionHtml(question.content, new com.google.gson.Gson().toJson(answer));
        }
        AppUtils.setFormulaText(holder.contentView, contentStr);
    }

    public interface QuestionListenListener {
        void onListen(View view, String url);
    }
}
