/*
 * Shows one horizontal histogram per question. The base adapter supplies the layout and the holder
 * through getLayoutId and createViewHolder, and each item is cast to IDetailQuestion for its
 * ratio.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.IDetailQuestion;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.view.HorizontalHistogramView;

import java.util.Collection;

public class RatioAdapter extends BaseRecyclerAdapter {


    public RatioAdapter(Collection collection) {
        super(collection);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_question_ratio;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return createHolder(view);
    }

    protected RatioViewHolder createHolder(View itemView) {
        return new RatioViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RatioViewHolder) holder, position);
    }

    public void bindHolder(RatioViewHolder holder, int position) {
        // Every item must implement IDetailQuestion, or the cast fails.
        IDetailQuestion q = (IDetailQuestion) items.get(position);
        // Rows are numbered from 1, so position 0 is drawn as question 1 with its ratio.
        holder.histogram.setData(position + 1, q.getRatio());
    }

    public static class RatioViewHolder extends RecyclerView.ViewHolder {
        public HorizontalHistogramView histogram;

        public RatioViewHolder(View itemView) {
            super(itemView);
            histogram = itemView.findViewById(R.id.item_view);
        }
    }

}
