/*
 * Lists a student's wrong questions with one of two row layouts. The factory returns the
 * correct-mode adapter for resultType 1 and the uncorrect-mode adapter for any other value. Both
 * variants trim the content, prefix a 1-based number, build HTML from the content and answer, and
 * send button taps to an ErrorQuestionListener. The variants map buttons to callbacks differently,
 * and they store the listener in different fields.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.task.entity.StuOneSubErrorQuestionInfo.ErrorQuestionDetail;
import edu.evbetra.student.utils.AppUtils;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ErrorQuestionAdapter<VH extends RecyclerView.ViewHolder> extends BaseRecyclerAdapter<ErrorQuestionDetail, VH> {
    /**
     * CorrectAdapter's click handlers read this field. UncorrectAdapter declares its own field
     * that hides this one.
     */
    ErrorQuestionListener listener;

    public ErrorQuestionAdapter(Collection<ErrorQuestionDetail> errorQuestionDetails) {
        super(errorQuestionDetails);
    }

    public void setListener(ErrorQuestionListener listener) {
        this.listener = listener;
    }

    /**
     * Any resultType other than 1, including 0 or negative values, gives the uncorrect adapter.
     * Both are created with a null collection.
     */
    public static ErrorQuestionAdapter createAdapter(int resultType) {
        if (resultType == 1) {
            return new CorrectAdapter(null);
        } else {
            return new UncorrectAdapter(null);
        }
    }

    public interface ErrorQuestionListener {
        void onEdit(int position, ErrorQuestionDetail detail);

        void onCorrect(int position, ErrorQuestionDetail detail);

        void onDelete(int position, ErrorQuestionDetail detail);

        void onSimilar(int position, ErrorQuestionDetail detail);

        void onRecord(int position, ErrorQuestionDetail detail);
    }

    /**
     * A leading "<p>" and any whitespace after it are replaced so that the number sits inside the
     * paragraph. For position 2, "<p> abc</p>" becomes "<p>3、abc</p>" and "abc" becomes "3、abc". A
     * tag with attributes, such as "<p class=...>", gets the plain prefix instead.
     */
    private static String formatQuestionText(int position, String originText) {
        String prefix = position + 1 + "、";
        if (originText.startsWith("<p>")) {
            return originText.replaceAll("^<p>\\s*", String.format("<p>%s", prefix));
        }

        return prefix + originText;
    }

    private static class CorrectAdapter extends ErrorQuestionAdapter<CorrectAdapter.CorrectViewHolder> {

        public CorrectAdapter(Collection<ErrorQuestionDetail> errorQuestionDetails) {
            super(errorQuestionDetails);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_correct;
        }

        @Override
        protected CorrectViewHolder createViewHolder(View itemView) {
            return new CorrectViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CorrectViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            ErrorQuestionDetail item = items.get(position);
            // Trimming first lets a leading "<p>" be found even when the content starts with
            // spaces.
            String contentText = item.content.trim(); // 去除首尾空格
            contentText = formatQuestionText(position, contentText);
            String html = HtmlUtils2.buildQuestionHtml(contentText, item.answer);
            AppUtils.setFormulaText(holder.contentText, html);

            // 是否存在 qtype 为 3 且 num 为 0 的小题
            boolean containsFillBlank = false;
            // item.answer is parsed as a JSON array, and the search stops at the first element
            // with qtype 3 and num 0. If the text is not an array, or an element lacks either key,
            // the exception is swallowed. The flag then stays at whatever it was when parsing
            // stopped: false unless a match had already been found.
            try {
                JSONArray array = new JSONArray(item.answer);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    int qtype = object.getInt("qtype");
                    int num = object.getInt("num");
                    if (3 == qtype && num == 0) {
                        containsFillBlank = true;
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
            // INVISIBLE, unlike GONE, keeps the button's space when showview is 0.
            holder.doneText.setVisibility(item.showview == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.group1.setVisibility(containsFillBlank ? View.VISIBLE : View.GONE);

            // The buttons map to callbacks like this: similarText calls onRecord, recordText calls
            // onCorrect, and doneText calls onSimilar.
            holder.similarText.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onRecord(position, item);
                }
            });

            holder.recordText.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCorrect(position, item);
                }
            });

            holder.doneText.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSimilar(position, item);
                }
            });
        }

        public static class CorrectViewHolder extends RecyclerView.ViewHolder {
            public TextView contentText;
            public LinearLayout group1;
            public TextView recordText;
            public LinearLayout group2;
            public TextView similarText;
            public TextView doneText;

            public CorrectViewHolder(View itemView) {
                super(itemView);
                contentText = (TextView) itemView.findViewById(R.id.tv_content);
                group1 = (LinearLayout) itemView.findViewById(R.id.ll_group1);
                recordText = (TextView) itemView.findViewById(R.id.tv_record);
                group2 = (LinearLayout) itemView.findViewById(R.id.ll_group2);
                similarText = (TextView) itemView.findViewById(R.id.tv_similar);
                doneText = (TextView) itemView.findViewById(R.id.tv_yijao);
            }
        }
    }

    private static class UncorrectAdapter extends ErrorQuestionAdapter<UncorrectAdapter.UncorrectViewHolder> {

        /**
         * This field hides the inherited listener. The setListener override writes here, and every
         * click handler in this class reads this field, not the outer one.
         */
        private ErrorQuestionListener listener;

        public UncorrectAdapter(Collection<ErrorQuestionDetail> errorQuestionDetails) {
            super(errorQuestionDetails);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_uncorrect;
        }

        @Override
        protected UncorrectViewHolder createViewHolder(View itemView) {
            return new UncorrectViewHolder(itemView);
        }

        @Override
        public void setListener(ErrorQuestionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(UncorrectViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            final int pos = position;
            final ErrorQuestionDetail item = items.get(pos);
            String contentText = item.content.trim(); // 去除首尾空格
            contentText = formatQuestionText(position, contentText);
            String html = HtmlUtils2.buildQuestionHtml(contentText, item.answer);
            AppUtils.setFormulaText(holder.contentText, html);

            // Removable questions show group2 and hide group1. Other questions do the opposite, so
            // exactly one group is visible.
            if (item.can_delete) { // 可以移除题目
                holder.group1.setVisibility(View.GONE);
                holder.group2.setVisibility(View.VISIBLE);
            } else {
                holder.group2.setVisibility(View.GONE);
                holder.group1.setVisibility(View.VISIBLE);
            }

            // The buttons map to callbacks like this: correctText calls onDelete, teacherText
            // calls onCorrect, removeText calls onEdit, and both doneText and doneText2 call
            // onSimilar.
            holder.correctText.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDelete(pos, item);
                }
            });

            holder.teacherText.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCorrect(pos, item);
                }
            });

            // The listener is told before the item is removed, so it still sees the item in the
            // list.
            holder.removeText.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEdit(pos, item);
                }
                items.remove(pos);
                // A full refresh rebinds every row. Numbers come from positions, so the rows after
                // the removed one are renumbered.
                notifyDataSetChanged();
            });

            holder.doneText.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSimilar(pos, item);
                }
            });

            holder.doneText2.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSimilar(pos, item);
                }
            });
        }

        public static class UncorrectViewHolder extends RecyclerView.ViewHolder {
            public TextView contentText;
            public LinearLayout group1;
            public TextView correctText;
            public TextView removeText;
            public TextView doneText;
            public LinearLayout group2;
            public TextView doneText2;
            public TextView teacherText;

            public UncorrectViewHolder(View itemView) {
                super(itemView);
                contentText = (TextView) itemView.findViewById(R.id.tv_content);
                group1 = (LinearLayout) itemView.findViewById(R.id.ll_group1);
                correctText = (TextView) itemView.findViewById(R.id.tv_correct);
                group2 = (LinearLayout) itemView.findViewById(R.id.ll_group2);
                removeText = (TextView) itemView.findViewById(R.id.tv_remove);
                teacherText = (TextView) itemView.findViewById(R.id.tv_teacher);
                doneText = (TextView) itemView.findViewById(R.id.tv_yijao);
                doneText2 = (TextView) itemView.findViewById(R.id.tv_yijao2);
            }
        }
    }
}
