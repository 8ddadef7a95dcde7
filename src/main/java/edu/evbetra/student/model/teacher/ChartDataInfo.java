/*
 * Holds one task's chart row with summary kept as a string, while the nested Summary class holds
 * correct, total, name and wrong counts.
 */
package edu.evbetra.student.model.teacher;

public class ChartDataInfo {

    public String summary;      //任务整体准确率
    public int task_id;
    public int tasktype;        //任务类型   01 作业  02 考试任务  03 课程任务
    public String task__description; //作业描述


    /**summary统计任务整体准确率的数据*/
    public static class Summary {
        public int correct;
        public int total;
        public String name;
        public int wrong;     //错误的题目数量
    }

}
