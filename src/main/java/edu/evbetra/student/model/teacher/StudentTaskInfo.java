/*
 * Plain task summary with its times kept as strings. toString prints every field and quotes the
 * strings, so a null string shows as 'null'.
 */
package edu.evbetra.student.model.teacher;

public class StudentTaskInfo {

    public String finishtime;
    public String delivertime;
    public String description;
    public long taskid;
    /**
     * The explicit 0 is the same as Java's default for int.
     */
    public int tasktype = 0;//可以不赋值

    @Override
    public String toString() {
        return "StudentTaskInfo{" +
                "finishtime='" + finishtime + '\'' +
                ", delivertime='" + delivertime + '\'' +
                ", description='" + description + '\'' +
                ", taskid=" + taskid +
                ", tasktype=" + tasktype +
                '}';
    }
}
