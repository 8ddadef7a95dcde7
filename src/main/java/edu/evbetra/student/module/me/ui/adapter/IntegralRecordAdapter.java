/*
 * Binds points records to rows of item_integral. BaseRecyclerAdapter holds the items list, and
 * this class gives it the layout id, the holder factory and the per-row binding. getLastRecordId
 * reads the id of the last record in that list.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.DateTime;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.api.response.IntegralRecordListOutput;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.IntegralService;

import java.util.Collection;

/**
 * Lists points records, each showing its type name, creation time and signed amount.
 */
public class IntegralRecordAdapter extends BaseRecyclerAdapter<IntegralRecordListOutput.RecordsList, IntegralRecordAdapter.IntegralViewHolder> {


    /**
     * Looks up the three text views once when the row is created, so binding only sets text.
     */
    public static class IntegralViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView timeView;
        public TextView numView;

        public IntegralViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            numView = (TextView) itemView.findViewById(R.id.tv_num);
        }
    }


    public IntegralRecordAdapter(Collection<IntegralRecordListOutput.RecordsList> data) {
        super(data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_integral;
    }

    @Override
    protected IntegralViewHolder createViewHolder(View itemView) {
        return new IntegralViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(IntegralViewHolder holder, int position) {

        // position indexes straight into items, so it must be below items.size().
        final IntegralRecordListOutput.RecordsList item = items.get(position);
        IntegralService instance = IntegralService.getInstance();
        Context context = holder.itemView.getContext();
        // IntegralService is a shared instance that turns the record type into its display name.
        holder.nameView.setText(instance.getIntegralName(item.type));

        // create_time is parsed into DateTime parts. Only month, day, hour and minute reach the
        // row, so year and seconds are not shown.
        DateTime dateTime = AppUtils.parseDateTimeWithMillis(item.create_time);

        String publishTime = context.getString(R.string.publish_time_new,
                dateTime.month, dateTime.day,
                dateTime.hour, dateTime.minute);

        holder.timeView.setText(publishTime);
        // The sign is added explicitly and the magnitude taken with abs. So 5 shows as "+5" and -3
        // as "-3", and 0 takes the "-" branch and shows as "-0".
        String symbol = item.num > 0 ? "+" : "-";
        String text = symbol + Math.abs(item.num);
        holder.numView.setText(text);

    }

    /**
     * Returns the id of the last loaded record, or 0 when the list is empty.
     */
    public Integer getLastRecordId() {
        Integer lastId;
        if (items.size() == 0) {
            lastId = 0;
        } else {
            // items.size() - 1 is the last index. This branch runs only when size is at least 1,
            // so the index is never -1.
            lastId = items.get(items.size() - 1).id;
        }
        return lastId;
    }
}
