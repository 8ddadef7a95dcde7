/*
 * Maps the teacher entries of a response into a SharedTeachers list. convert walks the teachers in
 * the order the server sent them, and each TeachersBean copies its fields into a new
 * SharedTeacher. Because that order is kept, SharedTeachers.topTeachers yields the first three
 * entries of the response.
 */
package edu.evbetra.student.model.output;

import edu.evbetra.main.model.BaseResponse;
import edu.evbetra.student.model.Converter;
import edu.evbetra.student.model.lessonshare.SharedTeachers;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取总点击次数最多的解读老师
 * 
 */
public class MaxWatchcountSharedLessonOutput extends BaseResponse implements Converter<SharedTeachers> {

    public List<TeachersBean> teachers;

    @Override
    public SharedTeachers convert(Object... params) {
        ArrayList<SharedTeachers.SharedTeacher> teacherList = new ArrayList<SharedTeachers.SharedTeacher>();
        // teachers must be non-null. An empty list gives an empty SharedTeachers.
        for (TeachersBean teacher : teachers) {
            // params are passed through, but TeachersBean.convert does not read them.
            teacherList.add(teacher.convert(params));
        }
        return new SharedTeachers(teacherList);
    }

    public static class TeachersBean implements Converter<SharedTeachers.SharedTeacher> {
        public int user_id;
        public String realname;
        public String avatar_url;
        public String subject_name;
        public int watch_count;
        public String schoolname;
        public int subject_id;

        @Override
        public SharedTeachers.SharedTeacher convert(Object... params) {
            // The fields are renamed on the way: realname becomes name, schoolname becomes school,
            // avatar_url becomes avater, subject_name becomes subject, and watch_count becomes
            // watchCount.
            SharedTeachers.SharedTeacher teacher = new SharedTeachers.SharedTeacher();
            teacher.name = realname;
            teacher.subject = subject_name;
            teacher.school = schoolname;
            teacher.avater = avatar_url;
            teacher.userId = user_id;
            teacher.watchCount = watch_count;
            teacher.subjectId = subject_id;
            return teacher;
        }

    }

}
