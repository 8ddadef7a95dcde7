/*
 * Lists shared lessons in a RecyclerView using one of two row layouts chosen at construction time.
 * onBindViewHolder goes through bindLessonItem, which fills whichever text views the chosen layout
 * provides and wires a row tap to the optional OnLessonClickListener.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.api.response.SearchSharedLessonOutput;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;

import java.util.Collection;

public class LessonAdapter extends BaseRecyclerAdapter<SearchSharedLessonOutput.Lesson,
        LessonAdapter.LessonViewHolder> {

    private OnLessonClickListener clickListener;

    private int layoutType;

    /**
     * type selects the layout: 1 for the teacher-profile row, 0 for the video row. It is not
     * checked here, but getLayoutId throws for any other value.
     */
    public LessonAdapter(Collection<SearchSharedLessonOutput.Lesson> items, int type) {
        super(items);
        layoutType = type;
    }

    @Override
    protected int getLayoutId() {
        if (layoutType == 1) {
            return R.layout.item_hot_teacher_profile_lesson;
        } else if (layoutType == 0) {
            return R.layout.item_lesson_video;
        } else {
            throw new RuntimeException("type must be provided");
        }
    }

    protected LessonViewHolder newViewHolder(View itemView) {
        return new LessonViewHolder(itemView);
    }

    public void setOnLessonClickListener(OnLessonClickListener listener) {
        clickListener = listener;
    }

    public void bindLessonItem(LessonViewHolder holder, int position) {
        final SearchSharedLessonOutput.Lesson item = items.get(position);
        // Each view is null-checked because findViewById returns null when the chosen layout lacks
        // that id, so one holder class serves both layouts.
        if (holder.nameText != null) {
            holder.nameText.setText(item.name);
        }

        if (holder.watchCountText != null) {
            holder.watchCountText.setText("" + item.watchcount);
        }

        if (holder.teacherText != null) {
            holder.teacherText.setText(item.teacher_name);
        }

        if (holder.timeText != null) {
            holder.timeText.setText(item.getCreate_time());
        }

        // A new listener is set on every bind so a recycled row reports the lesson now bound.
        // clickListener is read at tap time, so setting it after binding still takes effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onLessonClick(item);
                }
            }
        });
    }

    /**
     * Looks up all four text views once per inflated row; any of them may be null depending on the
     * layout.
     */
    static class LessonViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView teacherText;
        public TextView watchCountText;
        public TextView timeText;

        public LessonViewHolder(View itemView) {
            super(itemView);

            nameText = ((TextView) itemView.findViewById(R.id.tv_lesson_name));
            watchCountText = ((TextView) itemView.findViewById(R.id.tv_watch_count));
            timeText = ((TextView) itemView.findViewById(R.id.tv_lesson_time));
            teacherText = ((TextView) itemView.findViewById(R.id.tv_teacher_name));
        }

    }

    /**
     * Receives the lesson behind a tapped row.
     */
    public interface OnLessonClickListener {

        void onLessonClick(SearchSharedLessonOutput.Lesson lesson);
    }

    @Override
    protected LessonViewHolder createViewHolder(View v) {
        return newViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LessonViewHolder holder, int position) {
        bindLessonItem(holder, position);
    }
}
