/*
 * Holds one task's description, type, id and a summary string. The nested StuSummary has a name
 * plus correct, wrong and total counts.
 */
package edu.evbetra.student.module.main.entity;

public class StudentOneSubChartDataInfo {
    public String task__description;
    public int tasktype;
    public int task_id;
    public String summary;

    public static class StuSummary {
        public String name;
        public int correct;
        public int total;
        public int wrong;
    }
}
