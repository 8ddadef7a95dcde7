/*
 * Renders homework rows with a name, a publish time, a type label, a completion status and an
 * unread red dot, and reports taps with the row position and item. Items come from
 * BaseRecyclerAdapter. removeHomework deletes the first item with a given id through removeItem.
 * setHideRedDot turns the dot off for all rows from their next bind.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.DateTime;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.task.entity.HomeworkItem;
import edu.evbetra.student.utils.AppUtils;

import java.util.Collection;
import java.util.List;

public class HomeworkAdapter extends BaseRecyclerAdapter<HomeworkItem, HomeworkAdapter.HomeworkViewHolder> {

    /**
     * Linear scan that stops at the first matching id; an id that is not found changes nothing.
     */
    public void removeHomework(long id) {
        List<HomeworkItem> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) {
                removeItem(i);
                break;
            }
        }
    }

    public interface OnHomeworkClickListener {
        void onHomeworkClick(int position, HomeworkItem item);
    }

    private OnHomeworkClickListener listener;

    public void setListener(OnHomeworkClickListener listener) {
        this.listener = listener;
    }

    public HomeworkAdapter(Collection<HomeworkItem> data) {
        super(data);
    }

    /**
     * When true, the red dot is hidden regardless of the item's notified flag; rows already on
     * screen change only when they are rebound.
     */
    boolean hideRedDot;

    @Override
    protected int getLayoutId() {
        return R.layout.item_fragment_homework_subject2;
    }

    @Override
    protected HomeworkViewHolder createViewHolder(View itemView) {
        return new HomeworkViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HomeworkViewHolder holder, int position) {
        final Context context = holder.itemView.getContext().getApplicationContext();

        final HomeworkItem item = items.get(position);
        holder.nameView.setText(item.resourcename);

        DateTime dateTime = AppUtils.parseDateTimeWithMillis(item.delivertime);

        // publish_time_new receives the month, day, hour and minute parsed from delivertime.
        String publishTime = context.getString(R.string.publish_time_new,
                dateTime.month, dateTime.day,
                dateTime.hour, dateTime.minute);

        holder.publishTimeView.setText(publishTime);

        String paper = "paper";
        String task_type;
        // A result_from of "paper" picks the paper-homework label. Otherwise tasktype indexes the
        // task_type array, so it must be within that array's range.
        if (paper.equals(item.result_from)) {
            task_type = context.getString(R.string.paper_homework);
        } else {
            task_type = context.getResources().getStringArray(R.array.task_type)[item.tasktype];
        }

        // deliver_ut 4 replaces either label with parent_publish.
        if (item.deliver_ut == 4) {
            task_type = context.getResources().getString(R.string.parent_publish);
        }

        holder.typeView.setText(task_type);

        String status;
        if (item.finishStatus() == HomeworkItem.FinishStatus.FINISHED) {
            // Finished items show correctratio as a percentage: 0.5 becomes the string "50.0",
            // which formatRoundedPercent then formats.
            String correctratio = "" + item.correctratio * 100.0;
            status = AppUtils.formatRoundedPercent(correctratio);
        } else if (item.tasktype == 6 && item.finishStatus() == HomeworkItem.FinishStatus.UNFINISHED) {
            status = context.getString(R.string.not_finished);
        } else {
            status = context.getResources().getStringArray(R.array.task_status)[item.finishStatus()];
        }

        // Orange for unfinished items, grey for every other state.
        holder.statusView.setTextColor(item.finishStatus() == HomeworkItem.FinishStatus.UNFINISHED ?
                Color.parseColor("#ff8212") : Color.parseColor("#999999"));

        holder.statusView.setText(status);

        // The dot shows only for items not yet notified, and only while hideRedDot is false.
        int visible = item.notified || hideRedDot ? View.GONE : View.VISIBLE;
        holder.redDotView.setVisibility(visible);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position reported is the one captured when this row was bound.
                    listener.onHomeworkClick(position, item);
                }
            }
        });
    }

    public void setHideRedDot(boolean hideRedDot) {
        this.hideRedDot = hideRedDot;
    }

    static class HomeworkViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView publishTimeView;
        public TextView typeView;
        public TextView statusView;
        public ImageView redDotView;

        public HomeworkViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            publishTimeView = (TextView) itemView.findViewById(R.id.tv_publish_time);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            redDotView = (ImageView) itemView.findViewById(R.id.iv_red_dot);
        }
    }
}
