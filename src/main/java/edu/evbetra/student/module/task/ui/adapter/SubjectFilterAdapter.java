/*
 * Lists SubjectItem entries for picking a subject, sorted by ascending id, each with a name and an
 * optional unread count badge. The sort runs both in the constructor and in setItems, so the order
 * holds however the items arrive. Tapping a row makes its id the current subject in the shared
 * SubjectManager and then runs the Runnable given to setOnSelectedListener, if there is one.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.SubjectItem;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubjectFilterAdapter extends BaseRecyclerAdapter<SubjectItem, SubjectFilterAdapter.SubjectViewHolder>{

    /**
     * Whether nonzero unread counts are shown. It is read only during binding, so a change reaches
     * a row the next time that row is bound.
     */
    private boolean showUnread ;
    private Runnable onSelected ;

    public static class SubjectViewHolder extends RecyclerView.ViewHolder {

        public TextView name ;
        public TextView unreadCount ;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.tv_name);
            unreadCount = (TextView)itemView.findViewById(R.id.tv_unread_count) ;
        }
    }

    /**
     * Orders by ascending id: a negative difference puts lhs first, so ids 2 and 5 give -3.
     */
    private final Comparator<SubjectItem> idComparator = new Comparator<SubjectItem>() {
        @Override
        public int compare(SubjectItem lhs, SubjectItem rhs) {
            return lhs.id - rhs.id;
        }
    };


    public SubjectFilterAdapter(Collection<SubjectItem> items) {
        super(items);
        Collections.sort(this.items, idComparator);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_subject_dialog;
    }

    @Override
    protected SubjectViewHolder createViewHolder(View view) {
        return new SubjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, final int position) {
        final SubjectItem item = items.get(position);
        holder.name.setText(item.name);
        holder.unreadCount.setText(item.hasnew + "");
        // The badge shows only when showUnread is set and hasnew is nonzero; a hasnew of 0 hides
        // it even when showUnread is true.
        holder.unreadCount.setVisibility(item.hasnew != 0 && showUnread? View.VISIBLE : View.GONE);
        // The subject id is stored before onSelected runs, so the callback can already read the
        // new current subject.
        holder.itemView.setOnClickListener(view->{
            SubjectManager.getInstance().setCurrentSubjectId(item.id);
            if (onSelected != null) {
                onSelected.run();
            }

        });
    }

    public void setOnSelectedListener(Runnable runnable) {
        this.onSelected = runnable;
    }

    /**
     * Sorts the caller's list in place before passing it to the base class; a null list skips the
     * sort and is passed on as is.
     */
    @Override
    public void setItems(List<SubjectItem> items) {
        if (items != null) {
            Collections.sort(items, idComparator);
        }
        super.setItems(items);
    }

    public void setShowUnread(boolean showUnread) {
        this.showUnread = showUnread;
    }
}
