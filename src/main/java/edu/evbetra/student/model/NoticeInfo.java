/*
 * Notice-list response: a return code, a message and the notice entries. Each entry carries its
 * targeting, its audience flags and its validity window.
 */
package edu.evbetra.student.model;

import java.util.List;

public class NoticeInfo {
    public int retcode;
    public String msg;
    public List<NoticeItem> retlist;
    /**
     * Static nested class, so entries can be created without an enclosing NoticeInfo.
     */
    public static class NoticeItem{

        public String createtime;

        public int type;

        /**
         * Class and grade targets are strings, while the school target is a long.
         */
        public String target_class_id;

        public long target_school_id;

        /**
         * Three independent flags mark whether parents, students or teachers see the notice.
         */
        public boolean is_for_parent;

        public String other_filters;

        public boolean is_for_student;

        public String img;

        public long id;

        public String target_grade_id;

        /**
         * effective_from and effective_to are raw strings and are not parsed here.
         */
        public String effective_to;

        public String detail_page;

        public String text;

        public String effective_from;

        public long creater_user_id;

        public int creater_type;

        public boolean is_for_teacher;
    }
}
