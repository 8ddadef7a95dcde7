/*
 * Response holder for the correct-ratio line chart: a return code, a message and a data object
 * wrapping the list of points.
 */
package edu.evbetra.student.model;

import java.util.List;

/**
 * 作业正确率折线图信息
 */
public class ClassLintChartInfo {
    public DataItem data;
    public String msg;
    public int retcode;

    /**
     * Non-static inner classes, so each instance is bound to an enclosing ClassLintChartInfo.
     */
    public class DataItem {
        public List<PointItem> items;
    }

    public class PointItem {
        /**
         * A double ratio kept next to the task's correct and wrong totals, which are stored
         * separately as ints.
         */
        public double correctratio;
        public long id;
        public String summary;
        public String task__delivertime;
        public String task__description;
        public int task__total_correct;
        public int task__total_wrong;
        public long task_id;
        public int tasktype;
    }
}
