/*
 * Describes one homework assignment for a student, with task fields named after their task__ keys,
 * and turns the loosely typed finished value into a status code. finishStatus is the way to read
 * that value, and finished() is the deprecated boolean form.
 */
package edu.evbetra.student.module.task.entity;

import android.support.annotation.IntDef;

import edu.evbetra.student.module.task.api.input.SubjectHomeworkInput;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public class HomeworkItem {

    /**
     * Expected values for result_from.
     */
    public static final String RESULT_FROM_APP = "app";
    public static final String RESULT_FROM_PAPER = "paper";

    public long id;
    public long task_id;
    public String delivername;
    public String delivertime;
    public String task__description;

    @Deprecated
    public String summary;
    public double correctratio;

    @SubjectHomeworkInput.DeliverUserType
    public int deliver_ut;
    public int task__subjectid;

    public int task__suggestspendtime;
    public String task__deadlinetime;
    public int needtocheck;
    /**
     * Kept as Object because the value may arrive as a boolean or as a number; read it only
     * through finishStatus or finished.
     */
    private Object finished;
    public int finished_count;
    public int total_count;
    public long spendTime;
    public String result_from;
    public int tasktype;
    public String finishtime;
    public String resourcename;
    public long resultresourceid;
    public boolean notified;
    public int task__total_correct;
    public int task__total_wrong;
    public int ishastenning;
    public long task__relatedresourceid;

    /**
     * Limits int values marked with FinishStatus to these five codes, so lint can flag any other
     * number.
     */
    @IntDef({FinishStatus.FINISHED,
            FinishStatus.UNFINISHED,
            FinishStatus.WATI_TEACHER_CHECK,
            FinishStatus.WAIR_PARENT_CHECK,
            FinishStatus.UNKNOWN})
    @Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD,
            ElementType.LOCAL_VARIABLE, ElementType.ANNOTATION_TYPE})
    public @interface FinishStatus {
        public int UNKNOWN = -1;
        public int UNFINISHED = 0;
        public int FINISHED = 1;
        public int WATI_TEACHER_CHECK = 2;
        public int WAIR_PARENT_CHECK = 3;
    }

    @FinishStatus
    public int finishStatus() {
        // A boolean maps to FINISHED or UNFINISHED; a number is cast to Double and truncated, so
        // 2.0 gives 2, WATI_TEACHER_CHECK; null or any other type gives UNKNOWN.
        if (finished instanceof Boolean) {
            return ((boolean) finished) ? FinishStatus.FINISHED
                    : FinishStatus.UNFINISHED;
        } else if (finished instanceof Number) {
            return ((Double) finished).intValue();
        }
        return FinishStatus.UNKNOWN;
    }

    @Deprecated
    public boolean finished() {
        // Unlike finishStatus, only a Double counts as a number here, and any non-zero value, 2.0
        // or 3.0 included, reads as finished.
        if (finished instanceof Boolean) {
            return (boolean) finished;
        } else if (finished instanceof Double) {
            return ((Double) finished).intValue() != 0;
        }
        return false;
    }
}
