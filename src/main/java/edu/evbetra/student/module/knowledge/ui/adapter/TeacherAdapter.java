/*
 * Base RecyclerView adapter for teacher lists whose subclasses choose the row layout and how
 * incoming data is prepared. Data goes through processTeachers in both the constructor and
 * setTeachers and is copied into an owned list. bindTeacher reads that list by position to fill
 * the row, set a medal for the top three and pass taps to an optional OnTeacherClickListener.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.SharedTeachers;

public abstract class TeacherAdapter extends RecyclerView.Adapter {


    /**
     * Owned list that is only cleared and refilled, never replaced, so it always belongs to this
     * adapter.
     */
    private SharedTeachers teachers = new SharedTeachers();

    public TeacherAdapter(SharedTeachers teachers) {
        // processTeachers runs from this constructor, before a subclass's own fields are
        // initialized, so an override must not rely on them. Null input leaves the list empty.
        if (teachers != null) {
            SharedTeachers processed = processTeachers(teachers);
            this.teachers.addAll(processed);
        }
    }

    public abstract int getItemLayoutId();

    /**
     * Positions 0–2 map to the first, second and third medal drawables; any other position gives
     * 0.
     */
    protected int getRankIcon(int position) {
        int ret = 0;
        switch (position) {
            case 0:
                ret = R.drawable.top_first;
                break;
            case 1:
                ret = R.drawable.top_second;
                break;
            case 2:
                ret = R.drawable.top_third;
                break;
        }
        return ret;
    }

    public TeacherViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so RecyclerView attaches the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
        return new TeacherViewHolder(view);
    }

    /**
     * Always clears and notifies, so passing null empties the list.
     */
    public void setTeachers(SharedTeachers teachers) {
        this.teachers.clear();
        if (teachers != null) {
            SharedTeachers processed = processTeachers(teachers);
            this.teachers.addAll(processed);
        }
        notifyDataSetChanged();
    }

    protected static class TeacherViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nameText;
        public TextView subjectText;
        public TextView schoolText;
        public ImageView topIcon;

        public TeacherViewHolder(View itemView) {
            super(itemView);

            avatarView = ((SimpleDraweeView) itemView.findViewById(R.id.sdv_avater));
            nameText = ((TextView) itemView.findViewById(R.id.tv_name));
            subjectText = ((TextView) itemView.findViewById(R.id.tv_subject));
            schoolText = ((TextView) itemView.findViewById(R.id.tv_school));
            topIcon = ((ImageView) itemView.findViewById(R.id.iv_top));
        }
    }

    public interface OnTeacherClickListener {
        void onTeacherClick(View cardView, SharedTeachers.SharedTeacher teacher);
    }

    private OnTeacherClickListener listener;

    public void setOnTeacherClickListener(OnTeacherClickListener listener) {
        this.listener = listener;
    }

    /**
     * Subclass hook that turns the incoming teachers into the list to display; its result, not the
     * argument, is copied in.
     */
    public abstract SharedTeachers processTeachers(SharedTeachers teachers);

    public void bindTeacher(TeacherViewHolder holder, int position) {
        final SharedTeachers.SharedTeacher teacher = this.teachers.get(position);
        // Views are null-checked because a subclass layout may leave any of them out.
        if (holder.nameText != null) {
            holder.nameText.setText(teacher.name);
        }

        if (holder.schoolText != null) {
            holder.schoolText.setText(teacher.school);
        }

        if (holder.subjectText != null) {
            holder.subjectText.setText(teacher.subject);
        }

        // Only the first three rows get a medal, and a resource id of 0 clears the icon.
        if (holder.topIcon != null) {
            int resId = position < 3 ? getRankIcon(position) : 0;
            if (resId != 0) {
                holder.topIcon.setImageResource(resId);
            } else {
                holder.topIcon.setImageDrawable(null);
            }
        }

        final String avater = teacher.avater;
        // An empty avatar URL clears the image instead of loading.
        if (!TextUtils.isEmpty(avater) && holder.avatarView != null) {
            holder.avatarView.setImageURI(avater);
        } else if (holder.avatarView != null) {
            holder.avatarView.setImageURI((String) null);
        }

        // The listener is read at tap time, so it can be set after binding; it gets the row view
        // along with the teacher.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TeacherAdapter.this.listener != null) {
                    TeacherAdapter.this.listener.onTeacherClick(holder.itemView, teacher);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.teachers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTeacher(((TeacherViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
