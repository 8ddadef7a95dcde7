/*
 * Serializable task record. Server fields describe the task, while a private flag bit set records
 * which page context the item belongs to. Each set method ORs in one bit and setNormal clears them
 * all. Each is method tests a single bit, and isNormal is true only when no bit is set.
 */
package edu.evbetra.student.model;

import edu.evbetra.student.model.input.SubjectHomeworkInput;

import java.io.Serializable;

public class TaskInfo implements Serializable {

    public long tasktrackid;

    public long taskid;

    public String name;

    public String lessondesc;

    /**
     * k知识点
     */
    public String knowledgedesc;

    /**
     * 任务来源
     */
    public String result_from;

    @Deprecated
    public boolean finished;

    /**
     * 发布任务的方式
     * 注意:@TaskType tasktype 与flag的区别
     * flag是属于当前的对象
     * tasktype是属于系统后台设置
     */
    public int tasktype;

    /**
     * 科目id
     */
    public long subjectId;

    /**
     * 页面更新的属性
     */
    private int flag;

    /**
     * 是否存在流程题
     */
    public long pflag; // pflag = 1 表示带流程

    /**
     * tasktrackid == taskid/lessonid
     */
    public long resourceid;

    /**
     * 假期预习,可会做的题目个数,用于控制状态
     */
    public Integer couldtry;

    /**
     * 语音鼓励
     */
    public String taskDesc;

    /**
     * 预计完成时长,单位小时
     */
    public double suggest_time;

    /**
     * 视频解析看过
     */
    public Serializable videoobjlist;

    /**
     * 好题讲解
     */
    public Integer couldview;

    public
    @SubjectHomeworkInput.DeliverUserType
    Integer task__deliver_ut;

    /**
     * Clears every bit, so call it before another setter when an item should carry only that one
     * context.
     */
    public void setNormal() {
        flag = 0;
    }

    public void setNotification() {
        // Bits accumulate: setNotification then setTopic leaves flag at 0b100001 (33), so
        // isNotification and isTopic are both true and isNormal is false.
        flag |= 0b1;
    }

    public void setTopic() {
        flag |= 0b100000;
    }

    public void setLessonShare() {
        flag |= 0b10;
    }

    public void setSimilarLib() {
        flag |= 0b100;
    }

    public void setErrorQuestionList() {
        flag |= 0b10000;
    }

    public void setErrorLib() {
        flag |= 0b1000;
    }

    public boolean isErrorQuestionList() {
        return (flag & 0b10000) == 0b10000;
    }

    public boolean isNormal() {
        return flag == 0;
    }

    public boolean isNotification() {
        return (flag & 0b1) == 0b1;
    }

    public boolean isShareLesson() {
        return (flag & 0b10) == 0b10;
    }

    public boolean isTopic() {
        return (flag & 0b100000) == 0b100000;
    }

    public boolean isSimilarLib() {
        return (flag & 0b100) == 0b100;
    }

    public boolean isErrorLib() {
        return (flag & 0b1000) == 0b1000;
    }

    /**
     * A null or any value other than 1 gives false; the null check comes first, so unboxing never
     * throws.
     */
    public boolean couldview() {
        return couldview != null && couldview == 1;
    }

    public boolean couldtry() {
        return couldtry != null && couldtry == 1;
    }

    /**
     * These constants match the literal bits used by the setters and checks above, e.g. TOPIC
     * 0b100000 is the bit setTopic sets.
     */
    public interface TaskFlag {
//        0 表示正常
//        1 系统通知
//        2表示 分享课
//        4表示好题靠、,会做靠的tab
//        8 表示错题靠
//        16表示错题排行榜,视情况加流程题
//        32表示话题
        public final int NORMAL = 0b0;
        public final int NOTIFICATION = 0b1;
        public final int LESSON_SHARE = 0b10;
        public final int SIMILAR_LIB = 0b100;
        public final int ERROR_LIB = 0b1000;
        public final int ERROR_QUESTION_LIST = 0b10000;
        public final int TOPIC = 0b100000;
    }
}
