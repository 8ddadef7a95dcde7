/*
 * Homework assignment entry as received from the server. It holds delivery, deadline, counts and
 * correctness data. Completion is stored untyped in finished and read through two methods: the
 * boolean finished() and finishStatus(), which returns a FinishStatus code.
 */
package edu.evbetra.student.model;

import edu.evbetra.student.model.input.SubjectHomeworkInput;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 作业实体
 */
public class HomeworkItem {
    /**
     * May hold a Boolean or a numeric value depending on the response. Read it only through the
     * two methods below.
     */
    private Object finished;

    /**
     * Integer codes returned by finishStatus. UNKNOWN is used when finished holds neither a
     * Boolean nor a number.
     */
    @Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.ANNOTATION_TYPE})
    public @interface FinishStatus {
        int FINISHED = 1;
        int UNFINISHED = 0;
        int UNKNOWN = -1;
        int WATI_TEACHER_CHECK = 2;
        int WAIR_PARENT_CHECK = 3;
    }

    /**
     * The two values result_from is compared against.
     */
    public static final String RESULT_FROM_PAPER = "paper";
    public static final String RESULT_FROM_APP = "app";
    public String resourcename;
    /**
     * 推送时间
     */
    public String task__delivertime;
    /**
     * 结束时间
     */
    public String finishtime;
    public String delivername;
    public String task__description;
    /**
     * 作业总题数
     */
    public int total_count;
    public int task__suggestspendtime;
    public long task__relatedresourceid;
    public int task__subjectid;
    public int tasktype;
    public long task_id;
    //每次作业分配的 id
    public long id;

    //正确率
    public double correctratio;

    //做完的题目数
    public int finished_count;
    //推送者用户类型
    @SubjectHomeworkInput.DeliverUserType
    public int task__deliver_ut;
    /**
     * 答案来源: paper: 拍照  app: 电子教材
     */
    public String result_from;

    public int task__total_wrong;
    public int task__total_correct;
    public String task__deadlinetime;
    public int needtocheck;

    /**
     * 是否催促
     */
    public int ishastenning;

    /**
     * 是否已通知
     */
    public boolean notified;
    /**
     * 用时
     */
    public long spendTime;
    /**
     * 资源id
     */
    public long resultresourceid;

    @Deprecated
    public String summary;

    //请使用 finishStatus();
    @Deprecated
    public boolean finished() {
        if (finished instanceof Boolean) {
            return (boolean) finished;
        } else if (finished instanceof Double) {
            Double val = (Double) finished;
            return val.intValue() != 0;
        }
        return false;
    }

    @FinishStatus
    public int finishStatus() {
        // A Boolean maps to FINISHED or UNFINISHED. A number is truncated to its int code, so 2.0
        // gives WATI_TEACHER_CHECK. Anything else gives UNKNOWN.
        if (finished instanceof Boolean) {
            return (boolean) finished ? FinishStatus.FINISHED : FinishStatus.UNFINISHED;
        } else if (finished instanceof Number) {
            return ((Double) finished).intValue();
        }
        return FinishStatus.UNKNOWN;
    }
}
