/*
 * Shows a list of groups, each row holding the group's name and teacher, and passes the tapped
 * Group to an optional callback. getLayoutId and createViewHolder are the hooks
 * BaseRecyclerAdapter uses for the row layout and holder; this class only binds the data.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.api.response.Group;
import edu.evbetra.student.utils.function.Callback;

import java.util.Collection;

public class GroupAdapter extends BaseRecyclerAdapter<Group, GroupAdapter.GroupViewHolder> {

    public GroupAdapter(Collection<Group> data) {
        super(data);
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView teacherView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            teacherView = (TextView) itemView.findViewById(R.id.tv_teacher);
        }
    }

    /**
     * Optional; while it is null, taps do nothing. It is read when a tap happens, so setting it
     * later also applies to rows already bound.
     */
    private Callback<Group> clickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.item_group;
    }

    @Override
    protected GroupViewHolder createViewHolder(View itemView) {
        return new GroupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();

        Group item = items.get(position);

        holder.nameView.setText(item.name);
        holder.teacherView.setText(item.teacher);
        // The item is captured on each bind, so a recycled view reports the Group it currently
        // shows.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.accept(item);
            }
        });
    }

    public void setClickListener(Callback<Group> clickListener) {
        this.clickListener = clickListener;
    }
}
