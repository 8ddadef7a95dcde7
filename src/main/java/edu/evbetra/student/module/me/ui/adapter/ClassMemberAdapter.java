/*
 * Flattens a class's members into one RecyclerView list with three titled sections: my info,
 * teachers and students. setMembers groups the input by IClassMember.type() and needs exactly
 * three groups. It puts a PlaceholderMember title row before each group and records where each
 * title lands. getItemViewType maps each row's type() through typeToViewType to one of six view
 * types. onCreateViewHolder inflates a title, me, teacher or student layout for that type, and
 * onBindViewHolder fills it and wires the click listener. Title rows carry id Long.MIN_VALUE,
 * which the click handler uses to skip them.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.module.knowledge.entity.IClassMember;
import edu.evbetra.student.module.knowledge.entity.ITeacher;
import edu.evbetra.student.utils.function.GroupingFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassMemberAdapter extends RecyclerView.Adapter {


    int myInfoTitleIndex;
    int studentTitleIndex;
    int teacherTitleIndex;
    Resources res = YjyxApplication.appResources;

    /**
     * Section-title type codes returned by the placeholder rows. They are kept apart from the
     * member types 0, 1 and 2 that typeToViewType also maps, so titles and members get different
     * view types.
     */
    int MY_INFO_TYPE = 1000;
    int TEACHER_TYPE = 1001;
    int STUDENT_TYPE = 1002;
    /**
     * Flattened rows in display order, with title rows included; setMembers clears and rebuilds
     * this list.
     */
    final List<IClassMember> members = new ArrayList<>();


    /**
     * Maps a row's type() to its view type. Each section title code maps to an even number (0, 2,
     * 4), and the member type shown under it maps to the next odd number (1, 3, 5).
     */
    private final HashMap<Integer, Integer> typeToViewType = new HashMap<>();

    @Override
    public int getItemViewType(int position) {
        // Precondition: item.type() must be a key of typeToViewType, because a missing key yields
        // null and unboxing it into int throws NullPointerException.
        IClassMember item = members.get(position);
        return typeToViewType.get(item.type());
    }

    public void setListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    private OnMemberClickListener listener;


    /**
     * Called when a real member row is tapped; title rows never reach it.
     */
    public interface OnMemberClickListener {
        void onMemberClick(IClassMember member);
    }

    /**
     * Fills only the type map; rows are supplied later through setMembers.
     */
    public ClassMemberAdapter(List<IClassMember> members) {
        typeToViewType.put(MY_INFO_TYPE, 0);
        typeToViewType.put(0, 1);
        typeToViewType.put(TEACHER_TYPE, 2);
        typeToViewType.put(1, 3);
        typeToViewType.put(STUDENT_TYPE, 4);
        typeToViewType.put(2, 5);
    }

    private void bindMeItem(MeViewHolder holder, final IClassMember member) {
        bindMember(holder.nameView, holder.avatarView, member);
    }

    private void bindTitleItem(TitleViewHolder holder, final IClassMember member) {
        holder.nameView.setText(member.name());

        // Only the student title shows a count. The other titles get an empty message, which also
        // clears any text left on a recycled holder.
        String message = "";
        if (member.type() == STUDENT_TYPE) {
            // The students are every row after the student title, so the count is size minus index
            // minus one. For example, 1 my-info title + 1 me row + 1 teacher title + 2 teachers +
            // 1 student title + 30 students gives 36 rows and studentTitleIndex 5, so 36 - 5 - 1 =
            // 30.
            message = res.getString(R.string.total_count, (members.size() - studentTitleIndex - 1));
        }
        holder.messageView.setText(message);
    }

    private void bindTeacherItem(TeacherViewHolder holder, final IClassMember member) {
        bindMember(holder.nameView, holder.avatarView, member);
        // Rows reaching here have view type 3, which is member type 1, so those members must
        // implement ITeacher for this cast to succeed.
        ITeacher teacher = (ITeacher) member;
        holder.subjectView.setText(teacher.subjectName());
    }

    private void bindStudentItem(StudentViewHolder holder, final IClassMember member) {
        bindMember(holder.nameView, holder.avatarView, member);
    }

    private void bindMember(TextView nameView, SimpleDraweeView avatarView, IClassMember member) {
        nameView.setText(member.name());

        String avatar = member.avatar();
        // With an empty or null avatar the image view is not touched.
        if (!TextUtils.isEmpty(avatar)) {
            avatarView.setImageURI(avatar);
        }
    }

    /**
     * Rebuilds the rows from scratch. A null list, or one that does not split into exactly three
     * type groups, leaves the adapter empty.
     */
    public void setMembers(List<IClassMember> members) {
        this.members.clear();
        // Notifies right after clearing so the view drops the old rows even when the method
        // returns early below.
        this.notifyDataSetChanged();
        if (null == members) {
            return;
        }
        // Groups members by type() into a list of lists, synchronously through blockingGet; the
        // raw cast adapts the Rx result type. Which section a group fills below depends only on
        // its position in this list, not on its type value.
        List<List<IClassMember>> grouped = (List) io.reactivex.Observable.fromIterable(members)
                .groupBy(IClassMember::type).flatMap(GroupingFunctions::toGroupList).toList().blockingGet();

        // Exactly three groups are needed because the code below reads indices 0, 1 and 2.
        if (grouped.size() != 3) {
            return;
        }

        // Each *TitleIndex field holds the index of its section's title row. Only studentTitleIndex is
        // read, for the student count.
        myInfoTitleIndex = this.members.size();
        // Anonymous placeholder that overrides name and type so the row renders as a section
        // title.
        this.members.add(new PlaceholderMember() {
            @Override
            public String name() {
                return res.getString(R.string.my_info);
            }

            @Override
            public int type() {
                return MY_INFO_TYPE;
            }
        });
        this.members.addAll(grouped.get(0));


        teacherTitleIndex = this.members.size();
        this.members.add(new PlaceholderMember() {
            @Override
            public String name() {
                return res.getString(R.string.role_teacher);
            }

            @Override
            public int type() {
                return TEACHER_TYPE;
            }
        });
        this.members.addAll(grouped.get(1));

        studentTitleIndex = this.members.size();
        this.members.add(new PlaceholderMember() {
            @Override
            public String name() {
                return res.getString(R.string.role_student);
            }

            @Override
            public int type() {
                return STUDENT_TYPE;
            }
        });
        this.members.addAll(grouped.get(2));

        // This second notify publishes the rebuilt list.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        IClassMember member = members.get(position);
        // Even view types are titles and odd ones are the member rows under them; see
        // typeToViewType.
        switch (viewType) {
            case 0:
                bindTitleItem((TitleViewHolder) holder, member);
                break;
            case 1:
                bindMeItem((MeViewHolder) holder, member);
                break;
            case 2:
                bindTitleItem((TitleViewHolder) holder, member);
                break;
            case 3:
                bindTeacherItem((TeacherViewHolder) holder, member);
                break;
            case 4:
                bindTitleItem((TitleViewHolder) holder, member);
                break;
            case 5:
                bindStudentItem((StudentViewHolder) holder, member);
                break;
        }
        // A new listener is set on every bind, so a recycled view reports the member it currently
        // shows. Placeholder rows return Long.MIN_VALUE from id() and are ignored.
        holder.itemView.setOnClickListener(view -> {
            if (member.id() != Long.MIN_VALUE && listener != null) {
                listener.onMemberClick(member);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
            case 2:
            case 4:
                holder = TitleViewHolder.create(context, parent);
                break;
            case 1:
                holder = MeViewHolder.create(context, parent);
                break;
            case 3:
                holder = TeacherViewHolder.create(context, parent);
                break;
            case 5:
                holder = StudentViewHolder.create(context, parent);
                break;
            // Unknown view types fall back to a title holder.
            default:
                holder = TitleViewHolder.create(context, parent);
        }
        return holder;
    }

    private static class MeViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatarView;
        public TextView nameView;
        public ImageView arrowView;

        public MeViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
        }

        public static RecyclerView.ViewHolder create(Context context, ViewGroup container) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_class_member_me, container, false);
            return new MeViewHolder(itemView);
        }
    }

    private static class TeacherViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView subjectView;
        public ImageView arrowView;

        public TeacherViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            subjectView = (TextView) itemView.findViewById(R.id.tv_msg);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
        }

        public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_class_member_teacher, parent, false);
            return new TeacherViewHolder(itemView);
        }
    }

    private static class StudentViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView levelView;
        public ImageView arrowView;

        public StudentViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            levelView = (TextView) itemView.findViewById(R.id.tv_level);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
        }

        public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_class_member_student, parent, false);
            return new StudentViewHolder(itemView);
        }
    }


    private static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView messageView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            messageView = (TextView) itemView.findViewById(R.id.tv_message);
        }

        public static RecyclerView.ViewHolder create(Context context, ViewGroup parent) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_class_member_title, parent, false);
            return new TitleViewHolder(itemView);
        }
    }


    /**
     * Base for section-title rows. Its id of Long.MIN_VALUE marks the row as not clickable in
     * onBindViewHolder, and the anonymous subclasses in setMembers override its name and type.
     */
    private static class PlaceholderMember implements IClassMember {

        @Override
        public long id() {
            return Long.MIN_VALUE;
        }

        @Override
        public String name() {
            return "";
        }

        @Override
        public String message() {
            return "";
        }

        @Override
        public String avatar() {
            return null;
        }

        @Override
        public int type() {
            // The default type 0 is the same as a member type key; every placeholder created in
            // setMembers overrides it with a title code.
            return 0;
        }
    }
}
