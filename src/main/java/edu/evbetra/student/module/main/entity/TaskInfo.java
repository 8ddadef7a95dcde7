/*
 * Holds one task's data in public fields and packs the task's kinds into the private bit mask
 * flag, using the bit values in TaskFlag. Each setX method ORs its bit in, so kinds combine, and
 * each isX method tests only its own bit; setNormal clears every bit. For example, setNotification
 * then setTopic gives 1 | 32 = 33, so isNotification and isTopic are true and isNormal is false.
 * fromParent reads task__deliver_ut instead of the mask.
 */
package edu.evbetra.student.module.main.entity;

import edu.evbetra.student.module.task.api.input.SubjectHomeworkInput;

import java.io.Serializable;

public class TaskInfo implements Serializable {
    public String name;
    public String knowledgedesc;
    public long subjectId;
    public String unitId;
    public int tasktype;
    public String lessondesc;
    public double suggest_time;
    public String taskDesc;
    @Deprecated
    public boolean finished;
    public long taskid;
    public Serializable videoobjlist;
    public long tasktrackid;
    public Serializable args;
    @SubjectHomeworkInput.DeliverUserType
    public Integer task__deliver_ut; //发布者类型: 4家长布置
    public String result_from;
    public long resourceid;
    public long lessonid;
    public long pflag;
    private int flag; // 0 同时为普通任务, 1 并且是一个通知, 2 并且是公共课(分享课), 4类似题库，8错题库，16错题本,32,专题，64,课本小结
    public boolean isErrorQuestionList() {
        return (flag & TaskFlag.ERROR_QUESTION_LIST) == TaskFlag.ERROR_QUESTION_LIST;
    }

    public void setErrorQuestionList() {
        flag |= TaskFlag.ERROR_QUESTION_LIST;
    }

    public boolean isErrorLib() {
        return (flag & TaskFlag.ERROR_LIB) == TaskFlag.ERROR_LIB;
    }

    public void setErrorLib() {
        flag |= TaskFlag.ERROR_LIB;
    }

    public boolean isSimilarLib() {
        return (flag & TaskFlag.SIMILAR_LIB) == TaskFlag.SIMILAR_LIB;
    }

    public void setSimilarLib() {
        flag |= TaskFlag.SIMILAR_LIB;
    }

    /**
     * The null check comes first because unboxing a null Integer in the comparison would throw. It
     * matches only the value 4 named in the field's comment.
     */
    public boolean fromParent() {
        return task__deliver_ut != null && task__deliver_ut == 4;
    }


    public boolean isShareLesson() {
        return (flag & TaskFlag.LESSON_SHARE) == TaskFlag.LESSON_SHARE;
    }

    /**
     * True only when no bit is set, so calling any setX method after setNormal makes this false
     * again.
     */
    public boolean isNormal() {
        return flag == TaskFlag.NORMAL;
    }

    public void setLessonShare() {
        flag |= TaskFlag.LESSON_SHARE;
    }


    public boolean isNotification() {
        return (flag & TaskFlag.NOTIFICATION) == TaskFlag.NOTIFICATION;
    }

    public void setNotification() {
        flag |= TaskFlag.NOTIFICATION;
    }


    public void setNormal() {
        flag = TaskFlag.NORMAL;
    }


    public boolean isTopic() {
        return (flag & TaskFlag.TOPIC) == TaskFlag.TOPIC;
    }

    public void setTopic() {
        flag |= TaskFlag.TOPIC;
    }


    public boolean isBook() {
        return (flag & TaskFlag.BOOK) == TaskFlag.BOOK;
    }

    public void setBook() {
        flag |= TaskFlag.BOOK;
    }

    /**
     * Each constant except NORMAL is a distinct power of two, so the values can be ORed into flag
     * without overlapping.
     */
    public interface TaskFlag {
        int NORMAL = 0;
        int NOTIFICATION = 1;
        int LESSON_SHARE = 2;
        int ERROR_QUESTION_LIST = 16;
        int ERROR_LIB = 8;
        int SIMILAR_LIB = 4;
        int TOPIC = 32;
        int BOOK = 64;
    }
}
