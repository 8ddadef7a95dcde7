/*
 * Converts a list of teacher rows into a SharedTeachers list. convert walks teachers in order and
 * has each TeachersBean build one SharedTeacher, passing on its own arguments, which that method
 * does not use. The result keeps the input order, so topTeachers on it returns the first three
 * rows.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.module.knowledge.entity.SharedTeachers;
import edu.evbetra.student.module.knowledge.entity.SharedTeachers.SharedTeacher;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.Converter;

import java.util.ArrayList;
import java.util.List;

public class MaxWatchcountSharedLessonOutput extends BaseResponse implements Converter<SharedTeachers> {
    public List<TeachersBean> teachers;

    @Override
    public SharedTeachers convert(Object... objs) {
        ArrayList<SharedTeacher> teacherList = new ArrayList<>();
        // teachers must be non-null. An empty list gives an empty SharedTeachers.
        for (TeachersBean bean : teachers) {
            teacherList.add(bean.convert(objs));
        }
        return new SharedTeachers(teacherList);
    }

    public static class TeachersBean implements Converter<SharedTeacher> {

        public String avatar_url;
        public String realname;
        public String schoolname;
        public int subject_id;
        public String subject_name;
        public int user_id;
        public int watch_count;

        @Override
        public SharedTeacher convert(Object... objs) {
            SharedTeacher teacher = new SharedTeacher();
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
