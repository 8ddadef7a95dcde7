/*
 * Shows per-user distribution rows, each with an avatar, a name and a ratio rendered as a
 * percentage. onBindViewHolder casts the holder and forwards to bindItem, which reads a
 * TaskDiagnosisOutput.UserItem from items.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.task.api.response.TaskDiagnosisOutput;

import java.util.Collection;

public class DistributionAdapter extends BaseRecyclerAdapter {

    public DistributionAdapter(Collection items) {
        super(items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_distribution;
    }

    protected DistributionHolder createItemHolder(View view) {
        return new DistributionHolder(view);
    }

    public void bindItem(DistributionHolder holder, int position) {
        holder.itemView.getContext();
        // Items must be UserItem objects; anything else fails this cast with a ClassCastException.
        final TaskDiagnosisOutput.UserItem userInfo = (TaskDiagnosisOutput.UserItem) items.get(position);
        holder.nameView.setText(userInfo.name);
        // ratio is a fraction: 0.456 becomes 45.6, which rounds to 46 and shows as 46%.
        holder.ratioView.setText(Math.round(userInfo.ratio * 100.0) + "%");
        // With a null or empty avatar the image is not set, so a reused row keeps the avatar it
        // showed before.
        if (!TextUtils.isEmpty(userInfo.avatar))
            holder.avatarView.setImageURI(userInfo.avatar);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return createItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DistributionHolder) holder, position);
    }

    /**
     * Caches the three row views, looked up once per inflated row.
     */
    public static class DistributionHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView ratioView;

        public DistributionHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            ratioView = (TextView) itemView.findViewById(R.id.tv_ratio);
        }
    }
}
