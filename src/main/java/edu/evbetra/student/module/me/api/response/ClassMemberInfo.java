/*
 * Maps a class roster. class_info holds the class name, grade, head counts, and two lists:
 * teachers and students. Each teacher and student item adapts its JSON fields to the shared
 * ITeacher or IClassMember interface, so list code can show either kind through id(), name(),
 * avatar(), message() and type(). type() tells them apart: 1 for a teacher, 2 for a student.
 */
package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.knowledge.entity.IClassMember;
import edu.evbetra.student.module.knowledge.entity.ITeacher;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.Grade;

import java.io.Serializable;
import java.util.List;

public class ClassMemberInfo extends BaseResponse implements Serializable{

    public ClassInfo class_info;

    public static class ClassInfo {
        public int id;
        public String name;
        public Grade grade_info;
        public int student_count;
        public int teacher_count;
        public List<TeacherItem> teachers;
        public List<StudentItem> students;
    }

    /**
     * Double underscores in the field names are part of the JSON keys, so they must stay as
     * written for binding.
     */
    public static class TeacherItem implements ITeacher, Serializable {
        public long teacher_id;
        public long teacher__user_id;
        public int subject_id;
        public String teacher__avatar_url;
        public String teacher__realname;
        public String subject__name;

        @Override
        public long id() {
            return teacher_id;
        }

        @Override
        public int type() {
            // Fixed at 1 to mark a teacher; StudentItem returns 2 for the same call.
            return 1;
        }

        @Override
        public String avatar() {
            return teacher__avatar_url;
        }

        @Override
        public String message() {
            // Both message() and subjectName() return subject__name, so a teacher's message is the
            // subject name.
            return subject__name;
        }

        @Override
        public String name() {
            return teacher__realname;
        }

        @Override
        public int subjectId() {
            return subject_id;
        }

        @Override
        public String subjectName() {
            return subject__name;
        }
    }

    public static class StudentItem implements IClassMember, Serializable {

        /**
         * Private, with no setter, so only deserialization fills it; outside code reads it through
         * id().
         */
        private long id;
        public long user_id;
        public boolean isyjmember;
        public String avatar_url;
        public String realname;
        private int member_level;

        @Override
        public long id() {
            return id;
        }

        @Override
        public String name() {
            return realname;
        }

        @Override
        public int type() {
            // Fixed at 2 to mark a student, matching the 1 that TeacherItem returns.
            return 2;
        }

        @Override
        public String avatar() {
            return avatar_url;
        }

        @Override
        public String message() {
            // A student has no message. This returns an empty string rather than null, so callers
            // can use it without a null check.
            return "";
        }
    }
}
