/*
 * Lists weekly reports, each row titled with the week's start date, end month and day, and week
 * number, plus a dot marking reports not yet read. Taps report the bound position and item to an
 * optional OnReportClickListener.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.DateTime;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.api.response.WeeklyReportInfo;
import edu.evbetra.student.utils.AppUtils;

import java.util.Collection;

public class WeeklyReportAdapter extends BaseRecyclerAdapter<WeeklyReportInfo.ReportItem, WeeklyReportAdapter.ReportViewHolder> {

    private OnReportClickListener listener;

    public void setListener(OnReportClickListener listener) {
        this.listener = listener;
    }

    public WeeklyReportAdapter(Collection<WeeklyReportInfo.ReportItem> data) {
        super(data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_weekly_report;
    }

    @Override
    protected ReportViewHolder createViewHolder(View itemView) {
        return new ReportViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        final WeeklyReportInfo.ReportItem item = items.get(position);
        final Context context = holder.itemView.getContext();
        // The listener is read when a tap happens, so calling setListener after binding still
        // takes effect; the position is the one captured at this bind.
        holder.itemView.setOnClickListener(view -> {
            if (null != listener) {
                listener.onReportClick(position, item);
            }
        });
        // Both branches set the visibility, so a recycled row never keeps the previous item's dot
        // state.
        if (item.has_read) {
            holder.pointView.setVisibility(View.GONE);

        } else {
            holder.pointView.setVisibility(View.VISIBLE);
        }
        DateTime startTime = AppUtils.parseDate(item.week_start);
        DateTime endTime = AppUtils.parseDate(item.week_end);
        // week_report_format receives six arguments in this order: start year, start month, start
        // day, end month, end day, week number. The end year is not passed.
        holder.titleView.setText(context.getString(R.string.week_report_format,
                startTime.year,
                startTime.month,
                startTime.day,
                endTime.month,
                endTime.day,
                item.week_num));
    }


    public static class ReportViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        private ImageView pointView;

        /**
         * Private constructor; outside this file only the adapter's createViewHolder creates these
         * holders.
         */
        private ReportViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            pointView = (ImageView) itemView.findViewById(R.id.iv_point);
        }
    }

    public interface OnReportClickListener {
        void onReportClick(int position, WeeklyReportInfo.ReportItem item);
    }
}
