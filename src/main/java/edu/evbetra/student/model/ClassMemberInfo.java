/*
 * Response holder for a class's membership: the class record, its teachers with their subjects,
 * and its students, plus a return code and message. Every nested type is Serializable, so the
 * whole object graph can be serialized together.
 */
package edu.evbetra.student.model;

import java.io.Serializable;
import java.util.List;

/**
 * 班级成员数据
 */
public class ClassMemberInfo implements Serializable {
    public List<StudentItem> allstudent;
    public List<TeacherItem> allteacher;
    public ClassItem classinfo;
    public String msg;
    public int retcode;

    /**
     * Inner, non-static classes. Serializing one also writes its enclosing ClassMemberInfo, which
     * is why the outer class implements Serializable too.
     */
    public class ClassItem implements Serializable {
        public long gradeid;
        public String gradename;
        public long id;
        public String invitecode;
        public String name;
    }

    public class TeacherItem implements Serializable {
        public String subject__name;
        public int subject_id;
        public String teacher__avatar_url;
        public String teacher__realname;
        public long teacher__user_id;
        public long teacher_id;
    }

    public class StudentItem implements Serializable {
        public String avatar_url;
        public boolean isyjmember;
        public String realname;
        public long user_id;
        /**
         * Private and without an accessor in this class, so code outside can reach it only through
         * reflection.
         */
        private long id;
    }
}
