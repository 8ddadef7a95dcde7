/*
 * Binds daily check-in rows. Each row shows a day title numbered from the position, the item's
 * name as the count text, and a hint that is hidden when that text is exactly "+0".
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.IdAndName;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;

import java.util.Collection;

public class CheckinAdapter extends BaseRecyclerAdapter<IdAndName, CheckinAdapter.CheckinViewHolder> {

    public CheckinAdapter(Collection<IdAndName> checkins) {
        super(checkins);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_checkin;
    }

    @Override
    protected CheckinViewHolder createViewHolder(View view) {
        return new CheckinViewHolder(view);
    }

    /**
     * Reads the item from the base adapter's items list by position.
     */
    public void bindCheckin(CheckinViewHolder holder, int itemIndex) {
        Context context = holder.itemView.getContext();
        IdAndName item = items.get(itemIndex);

        // Day numbers start at 1: position 0 is shown as day 1, position 6 as day 7.
        holder.titleLabel.setText(context.getString(R.string.day_con, itemIndex + 1));
        holder.countLabel.setText(item.name);
        // TextUtils.equals handles a null name without throwing, and a null name keeps the hint
        // visible.
        final boolean zeroHint = TextUtils.equals("+0", item.name);
        holder.hintLabel.setVisibility(zeroHint ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(CheckinViewHolder holder, int position) {
        bindCheckin(holder, position);
    }

    public static class CheckinViewHolder extends RecyclerView.ViewHolder{

        public TextView titleLabel;
        public TextView countLabel;
        public TextView hintLabel;

        public CheckinViewHolder(View itemView) {
            super(itemView);
            titleLabel = (TextView) itemView.findViewById(R.id.tv_name);
            countLabel = (TextView) itemView.findViewById(R.id.tv_count);
            hintLabel = (TextView) itemView.findViewById(R.id.tv_hint);
        }
    }
}
