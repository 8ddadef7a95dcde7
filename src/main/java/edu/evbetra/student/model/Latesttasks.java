/*
 * Latest-task entry holding delivery, deadline, counts and correctness data. Completion is stored
 * untyped and read through finished().
 */
package edu.evbetra.student.model;

public class Latesttasks {
    public String resourcename;
    public String task__delivertime;
    public String finishtime;
    public String delivername;
    @Deprecated
    public String summary;
    public String resultresourceid;
    public int total_count;
    public int task__suggestspendtime;
    public int tasktype;
    public long task_id;
    public String task__deadlinetime;
    public int task__deliver_ut;
    public int task__total_correct;
    public double correctratio;
    public int needtocheck;
    public int ishastenning;
    public int finished_count;
    public int task__total_wrong;
    public int spendTime;
    public long task__relatedresourceid;
    public long task__subjectid;
    public long id;
    public String parentsalreadyseen;
    public boolean notified;
    /**
     * May hold a Boolean or a Double depending on the response.
     */
    private Object finished;
    public String task__description;
    /**
     * Unlike HomeworkItem.finished, a Double counts only when it equals 1. For example, 2.0 gives
     * false here but true there. Null and other types give false.
     */
    public boolean finished() {
        if (finished instanceof Boolean) {
            return (Boolean) finished;
        }

        if (finished instanceof Double) {
            return ((Double) finished).intValue() == 1;
        }

        return false;
    }
}
