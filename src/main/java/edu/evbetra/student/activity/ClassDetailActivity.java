/*
 * Lists a class's teachers followed by its students, with a header line showing the total, teacher
 * and student counts. initData reads the class name and ClassMemberInfo from the "classname" and
 * "classmessages" extras. initViews fills one mixed list from both groups and hands it to
 * MemberAdapter, which renders teacher and student rows differently by type.
 */
package edu.evbetra.student.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.model.ClassMemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生点击班级背景后，显示老师和学生的信息
 */
public class ClassDetailActivity extends BaseActivity {

    private ListView memberList;
    private TextView countView;
    /**
     * Holds both ClassMemberInfo.TeacherItem and ClassMemberInfo.StudentItem objects, teachers
     * first; MemberAdapter tells them apart with instanceof.
     */
    private List<Object> members;
    private MemberAdapter adapter;
    private String className;
    private ClassMemberInfo classInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_detail;
    }

    @Override
    protected void initViews() {
        memberList = (ListView) findViewById(R.id.lv_main_class_detail_show);
        countView = (TextView) findViewById(R.id.tv_class_number_count);

        // Relies on initData having created members and read classInfo; a missing "classmessages"
        // extra would fail here.
        populateMembers(classInfo);
        adapter = new MemberAdapter(members, this);
        memberList.setAdapter(adapter);

    }

    private void populateMembers(ClassMemberInfo classInfo) {

        if (classInfo.allteacher != null && classInfo.allteacher.size() != 0) {
            members.addAll(classInfo.allteacher);
        }
        if (classInfo.allstudent != null && classInfo.allstudent.size() != 0) {
            members.addAll(classInfo.allstudent);
        }

        int teacherCount = classInfo.allteacher == null ? 0 : classInfo.allteacher.size();
        int studentCount = classInfo.allstudent == null ? 0 : classInfo.allstudent.size();
        String text = this.getString(R.string.student_class_number_count, members.size(), teacherCount, studentCount);

        SpannableString ss = new SpannableString(text);
        // Span offsets assume the formatted string keeps fixed text around the numbers: the total
        // starts at index 2, and each later number starts 8 characters after the previous one
        // ends. For example, with 35, 3 and 32, the colored ranges are 2–4, 12–13 and 21–23.
        int start = 2;
        int end = start + String.valueOf(members.size()).length();
        int begin = end + 8;
        int endTeacherCount = begin + String.valueOf(teacherCount).length();
        int beginStudentCount = endTeacherCount + 8;
        int endStudentCount = beginStudentCount + String.valueOf(studentCount).length();
        ss.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.student_number_count)), 2, end, 0);
        ss.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.student_number_count)), begin, endTeacherCount, 1);
        ss.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.student_number_count)), beginStudentCount, endStudentCount, 2);
        countView.setText(ss);


    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.student_title_content)).setText(className);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        className = intent.getStringExtra("classname");
        classInfo = (ClassMemberInfo) intent.getSerializableExtra("classmessages");
        // Created here so populateMembers, run later from initViews, can append to it.
        members = new ArrayList<>();
    }


    /**
     * Renders the mixed member list, reusing row views through a holder kept in each view's tag.
     */
    public class MemberAdapter extends BaseAdapter {

        private List<Object> items;
        private Context context;

        public MemberAdapter(List<Object> allMembers, Context context) {
            items = allMembers;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_class_detail, null);
                holder = new MemberViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }
            Object obj = items.get(position);
            // Fallback avatar as a resource URI inside this app's package, used when a member has
            // no avatar URL.
            String route = "res://" + context.getPackageName() + "/2130838017";
            if (obj != null) {
                if (obj instanceof ClassMemberInfo.TeacherItem) {
                    ClassMemberInfo.TeacherItem teacherItem = (ClassMemberInfo.TeacherItem) obj;
                    holder.nameView.setText(teacherItem.teacher__realname + "(" + teacherItem.subject__name + ")");
                    if (!TextUtils.isEmpty(teacherItem.teacher__avatar_url)) {
                        holder.avatarView.setImageURI(Uri.parse(teacherItem.teacher__avatar_url));
                    } else {
                        holder.avatarView.setImageURI(Uri.parse(route));
                    }
                    // Rows are recycled, so the badge visibility is set in both branches; teachers
                    // never show it.
                    holder.vipBadge.setVisibility(View.GONE);
                } else if (obj instanceof ClassMemberInfo.StudentItem) {
                    ClassMemberInfo.StudentItem studentItem = (ClassMemberInfo.StudentItem) obj;
                    holder.nameView.setText(studentItem.realname);
                    if (!TextUtils.isEmpty(studentItem.avatar_url)) {
                        holder.avatarView.setImageURI(Uri.parse(studentItem.avatar_url));
                    } else {
                        holder.avatarView.setImageURI(Uri.parse(route));
                    }
                    // Students show the badge only when isyjmember is true.
                    int studentVisible = studentItem.isyjmember ? View.VISIBLE : View.GONE;
                    holder.vipBadge.setVisibility(studentVisible);
                }
            }
            return convertView;
        }

        public class MemberViewHolder {
            private TextView nameView;
            private SimpleDraweeView avatarView;
            private ImageView vipBadge;

            public MemberViewHolder(View convertView) {
                nameView = (TextView) convertView.findViewById(R.id.textView_student_name);
                avatarView = (SimpleDraweeView) convertView.findViewById(R.id.imageView_student_icon);
                vipBadge = (ImageView) convertView.findViewById(R.id.student_vip_view);
            }
        }
    }
}
