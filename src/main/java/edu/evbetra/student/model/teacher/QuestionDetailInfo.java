/*
 * Holds one question's details together with the reply's return code and message. It is a
 * Serializable bean, so the whole object can be passed on in one piece. The nested tag types are
 * Serializable as well, because Java serialization also writes any non-null object these fields
 * refer to.
 */
package edu.evbetra.student.model.teacher;

import java.io.Serializable;
import java.util.List;

public class QuestionDetailInfo implements Serializable {

    /**
     * These two fields, and createtime and updatetime, are left out of toString.
     */
    public int taskTypeLesson;
    public int requireprocess;

    public int retcode;
    public long id;
    public String name;
    public String content;
    public String videourl;
    public int choicecount;
    public int blankcount;
    public Tags tags;
    public String explanation;
    public int level;
    public long subjectid;
    public List<SgtTag> sgttaglist;
    public boolean teachervisible;
    public String answer;
    public String msg;
    public String type;
    public long createtime;
    public long updatetime;

    /**
     * Nested tags and list entries print through Object's default toString, because neither Tags
     * nor SgtTag overrides it, so their contents do not appear in the output.
     */
    @Override
    public String toString() {
        return "QuestionDetailInfo{" +
                "retcode=" + retcode +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", videourl='" + videourl + '\'' +
                ", choicecount=" + choicecount +
                ", blankcount=" + blankcount +
                ", tags=" + tags +
                ", explanation='" + explanation + '\'' +
                ", level=" + level +
                ", subjectid=" + subjectid +
                ", sgttaglist=" + sgttaglist +
                ", teachervisible=" + teachervisible +
                ", answer='" + answer + '\'' +
                ", msg='" + msg + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Free-text custom tags and a knowledge tree id value, both kept as raw strings.
     */
    public static class Tags implements Serializable {

        public String customtags;
        public String knowledgetreeidvalue;
    }

    /**
     * One textbook position record: the unit id is a string, while all the other ids are numbers.
     */
    public static class SgtTag implements Serializable {
        public long id;
        public int gradeid;
        public int subjectid;
        public int textbookverid;
        public int textbookvolid;
        public long textbookid;
        public String textbookunitid;
    }

    public static class Sgttaglist {
    }
}
