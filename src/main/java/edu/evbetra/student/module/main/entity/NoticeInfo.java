/*
 * Response holder with retcode, msg and a retlist of NoticeItem entries. Nothing is parsed here.
 */
package edu.evbetra.student.module.main.entity;

import java.util.List;

public class NoticeInfo {

    public int retcode;
    public String msg;
    public List<NoticeItem> retlist;

    /**
     * Target ids, filters and times such as effective_from and createtime stay raw strings, so any
     * comparison must parse them first. Three booleans flag which audiences apply.
     */
    public static class NoticeItem {
        public long id;
        public int type;
        public String text;
        public String img;
        public String detail_page;
        public long creater_user_id;
        public int creater_type;
        public long target_school_id;
        public String target_grade_id;
        public String target_class_id;
        public boolean is_for_parent;
        public boolean is_for_student;
        public boolean is_for_teacher;
        public String other_filters;
        public String effective_from;
        public String effective_to;
        public String createtime;
    }
}
