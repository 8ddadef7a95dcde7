/*
 * Holds the points for a class line chart. Unlike most responses here, it does not extend
 * BaseResponse, so it declares retcode and msg itself, and it nests the points one level down
 * under data.items.
 */
package edu.evbetra.student.module.me.api.response;

import java.util.List;

public class ClassLintChartInfo {

    public int retcode;
    public String msg;
    public DataItem data;

    /**
     * DataItem and PointItem are inner classes, not static ones, so each instance belongs to an
     * enclosing object.
     */
    public class DataItem {
        public List<PointItem> items;
    }

    public class PointItem {
        public long task_id;
        public int tasktype;
        /**
         * 提交时间,作为X轴数据
         */
        public String task__delivertime;
        /**
         * 正确率，作为Y轴数据
         */
        public double correctratio;
        /**
         * 正确题目数量
         */
        public int task__total_correct;
        /**
         * 错误题目数量
         */
        public int task__total_wrong;

        public String summary;
        public long id;
        /**
         * 描述
         */
        public String task__description;
    }

}
