/*
 * Per-subject counts of tasks, received tasks, and wrong, correct and total questions.
 */
package edu.evbetra.student.model.teacher;

public class TaskAndQuestionCountInfo {

    public int tasks_num;
    public int recv_num;
    public int subjectid;
    public int questionwrong;
    public int questiontotal;
    public int questioncorrect;

}
