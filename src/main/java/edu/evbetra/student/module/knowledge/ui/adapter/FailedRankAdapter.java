/*
 * Shows a ranked list of failed-question entries in a RecyclerView, one row per bean with rank,
 * name, count and a star icon. setItems reorders incoming data before passing it to the base
 * adapter. onBindViewHolder delegates to bindRankItem, which picks the icon and text colour from a
 * bucket derived from the count. starIcons and rankColors are indexed in parallel, so they must
 * keep the same length and order.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.api.response.FailedQuestionHomeInfo;
import edu.evbetra.student.utils.function.ComparatorFactory;

import io.reactivex.Observable;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class FailedRankAdapter extends BaseRecyclerAdapter<FailedQuestionHomeInfo.Bean, FailedRankAdapter.RankViewHolder> {

    /**
     * Star drawables indexed by count bucket: 0 for counts 0–9, 1 for 10–19, 2 for 20 and above.
     */
    public final int[] starIcons = {
            R.drawable.star_green,
            R.drawable.star_yellow,
            R.drawable.star_red

    };

    /**
     * Text colours in the same bucket order as starIcons; only the top row uses them.
     */
    public final int[] rankColors = {
            Color.parseColor("#7FD5BF"),
            Color.parseColor("#FFAF15"),
            Color.parseColor("#F35A16")
    };

    public FailedRankAdapter(Collection<FailedQuestionHomeInfo.Bean> items) {
        super(items);
    }

    private void setTextColors(RankViewHolder holder, int col) {
        holder.rankText.setTextColor(col);
        holder.nameText.setTextColor(col);
        holder.countText.setTextColor(col);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_error_home;
    }

    protected RankViewHolder newViewHolder(View itemView) {
        return new RankViewHolder(itemView);
    }

    public void bindRankItem(RankViewHolder holder, final int position) {

        final FailedQuestionHomeInfo.Bean bean = items.get(position);
        Context context = holder.itemView.getContext();
        holder.rankText.setText("" + bean.getRank());
        holder.nameText.setText(bean.name());
        holder.countText.setText("" + bean.count());

        // Integer division groups counts in tens, and larger buckets are clamped to index 2. For
        // example, count 7 gives 0, count 15 gives 1, and count 42 gives bucket 4, which is shown
        // with starIcons[2].
        int bucket = ((int) (bean.count() / 10L));
        int iconId = bucket > 1 ? starIcons[2] : starIcons[bucket];
        holder.rankIcon.setImageResource(iconId);

        // Only the first row is coloured by bucket and all others use gray33. Both branches set a
        // colour so a recycled holder never keeps the top row's colour.
        if (position == 0) {
            int color = bucket > 1 ? rankColors[2] : rankColors[bucket];
            setTextColors(holder, color);
        } else {
            setTextColors(holder, context.getResources().getColor(R.color.gray33));
        }

    }

    @Override
    public void setItems(List<FailedQuestionHomeInfo.Bean> items) {
        // Null or empty lists go straight to the base adapter, because the pipeline below reads
        // items.get(0).
        if (items == null || items.isEmpty()) {
            super.setItems(items);
            return;
        }
        // keep the first item on top, sort the rest by rank
        Observable.fromIterable(items)
                .skip(1L)
                .sorted(ComparatorFactory.comparing(FailedQuestionHomeInfo.Bean::getRank))
                .toList(LinkedList::new)
                .subscribe((beans, throwable) -> {
                    // With no scheduler the chain runs on the calling thread, so the base adapter
                    // is updated before setItems returns. The first item is put back unsorted,
                    // e.g. ranks [5, 3, 1, 2] become [5, 1, 2, 3].
                    beans.add(0, items.get(0));
                    super.setItems(beans);
                });
    }

    public static class RankViewHolder extends RecyclerView.ViewHolder {

        public TextView rankText;
        public TextView nameText;
        public TextView countText;
        public ImageView rankIcon;

        public RankViewHolder(View itemView) {
            super(itemView);

            rankText = ((TextView) itemView.findViewById(R.id.tv_index));
            nameText = ((TextView) itemView.findViewById(R.id.tv_name));
            countText = ((TextView) itemView.findViewById(R.id.tv_count));
            rankIcon = ((ImageView) itemView.findViewById(R.id.iv));
        }
    }

    @Override
    protected RankViewHolder createViewHolder(View v) {
        return newViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        bindRankItem(holder, position);
    }
}
