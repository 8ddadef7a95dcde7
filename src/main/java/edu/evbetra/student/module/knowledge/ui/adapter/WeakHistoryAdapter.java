/*
 * Lists OrderWeak entries with their name and a formatted wrong-answer count. Taps on each row's
 * video view, not on the whole row, go to an optional listener together with the row position and
 * the entry.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.api.response.StatsGetWeakHistoryOutput;

import java.util.Collection;

public class WeakHistoryAdapter extends BaseRecyclerAdapter<StatsGetWeakHistoryOutput.OrderWeak, WeakHistoryAdapter.WeakHistoryViewHolder> {

    private WeakHistoryClickListener listener;

    public static class WeakHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView wrongSumView;
        public TextView videoView;

        public WeakHistoryViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            wrongSumView = itemView.findViewById(R.id.tv_wrong_sum);
            videoView = itemView.findViewById(R.id.tv_video);
        }
    }

    /**
     * The collection is raw, but its elements are read back as OrderWeak in onBindViewHolder, so
     * any other element type fails there with a cast error.
     */
    public WeakHistoryAdapter(Collection items) {
        super(items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_weekpoint_history;
    }

    @Override
    protected WeakHistoryViewHolder createViewHolder(View view) {
        return new WeakHistoryViewHolder(view);
    }

    public void setListener(WeakHistoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(WeakHistoryViewHolder holder, final int position) {
        final StatsGetWeakHistoryOutput.OrderWeak orderWeak = items.get(position);
        Context context = holder.itemView.getContext();
        holder.nameView.setText(orderWeak.name);
        // The entry's count fills the placeholder of the student_wrong_sum resource, so a count of
        // 4 shows that text with 4 substituted.
        String wrongSumStr = context.getString(R.string.student_wrong_sum, orderWeak.count);
        holder.wrongSumView.setText(wrongSumStr);

        // Only the video view is made clickable here. The listener is looked up at click time, so
        // setting it after binding still works.
        holder.videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, orderWeak);
                }
            }
        });
    }

    public interface WeakHistoryClickListener {
        public void onItemClick(int position, StatsGetWeakHistoryOutput.OrderWeak orderWeak);
    }
}
