/*
 * Lists questions with their number, type name, formula content and an optional listen section,
 * and forwards video, correct and listen actions to a FailedQuestionListener. The type names come
 * from the question type stored in the login response when the adapter is built. removeById
 * deletes a row only when both its position and its id match, then refreshes the whole list.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;

import java.util.Collection;

public class FailedQuestionAdapter extends BaseRecyclerAdapter {

    private FailedQuestionListener listener;
    /**
     * Captured once in the constructor, so a login response must exist before the adapter is
     * created.
     */
    private final QuestionType questionType;

    public FailedQuestionAdapter(Collection items) {
        super(items);
        questionType = AppState.getLoginResponse().questionType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_failed_question;
    }

    protected FailedQuestionHolder createItemHolder(View view) {
        return new FailedQuestionHolder(view);
    }

    public void setListener(FailedQuestionListener listener) {
        this.listener = listener;
    }

    public void bindItem(FailedQuestionHolder holder, final int position) {
        final Question question = (Question) items.get(position);
        final Context context = holder.itemView.getContext();
        // getName maps the type code to a name; a result of choice is replaced with the localized
        // choice label.
        String typename = questionType.getName(question.type);

        if (TextUtils.equals(typename, "choice")) {
            typename = context.getString(R.string.choice_question);
        }

        // Numbering is 1-based: position 0 shows 1、.
        holder.numberView.setText((position + 1) + "、");
        holder.typeNameView.setText(typename);

        // When the flag is set, onPlayListen is called during binding rather than on a click, and
        // it runs again whenever the row is rebound.
        if (HomeworkUtils.isFlagSet(question.flag)) {
            holder.listenLayout.setVisibility(View.VISIBLE);
            String url = question.listenurl;
            if (listener != null) {
                listener.onPlayListen(holder.listenLayout, url);
            }
        } else {
            holder.listenLayout.setVisibility(View.GONE);
        }
        AppUtils.setFormulaText(holder.contentView, question.content);

        // Both click handlers capture the position and question from this bind; the
        // notifyDataSetChanged in removeById rebinds the rows, so the captured positions are
        // refreshed.
        holder.correctView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCorrectClick(position, question);
                }
            }
        });

        holder.videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoClick(position, question);
                }
            }
        });
    }

    /**
     * Guards against stale positions: with three items, removeById(1, 42) removes the row only if
     * the item at index 1 has id 42. It returns false for an out-of-range index or a different id.
     */
    public boolean removeById(int position, long id) {
        if (position >= 0 && position < items.size()) {
            Question item = (Question) items.get(position);
            if (item.id == id) {
                items.remove(position);
                Log.i("====", "safeDelete " + id + " at " + position);
                // A full refresh rather than a single-row removal, so every row number and
                // captured position is rebuilt.
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return createItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FailedQuestionHolder) holder, position);
    }

    /**
     * Callbacks for row actions; onPlayListen receives the listen layout and the question's
     * listenurl.
     */
    public interface FailedQuestionListener {
        void onPlayListen(View view, String listenUrl);

        void onVideoClick(int position, Question question);

        void onCorrectClick(int position, Question question);
    }

    public static class FailedQuestionHolder extends RecyclerView.ViewHolder {
        public TextView numberView;
        public TextView typeNameView;
        public TextView contentView;
        public TextView videoView;
        public TextView correctView;
        public View listenLayout;

        public FailedQuestionHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            videoView = (TextView) itemView.findViewById(R.id.tv_video);
            correctView = (TextView) itemView.findViewById(R.id.tv_correct);
            typeNameView = (TextView) itemView.findViewById(R.id.tv_type_name);
            listenLayout = itemView.findViewById(R.id.ll_listen);

        }
    }
}
