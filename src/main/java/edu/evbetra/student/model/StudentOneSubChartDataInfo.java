package edu.evbetra.student.model;

/**
 * 某个科目的信息
 */
public class StudentOneSubChartDataInfo {


    /**
     * summary : [{"wrong": "3", "total": "4", "name": "知识点", "correct": "1"}, {"wrong": "2", "total": "4", "name": "分析能力", "correct": "2"}, {"wrong": "1", "total": "4", "name": "易错率", "correct": "3"}]
     * tasktype : 1
     * task_id : 710
     * task__description : 无描述
     */

    public String summary;
    public int          tasktype;
    public int          task_id;
    public String task__description;


    /**
     * summary is raw JSON text whose array elements carry these keys, e.g. wrong 3 plus correct 1
     * gives total 4.
     */
    public static class StuSummary {
        /**
         * wrong : 3
         * total : 4
         * name : 知识点
         * correct : 1
         */


        public int    wrong;
        public int    total;
        public String name;
        public int    correct;
    }

}
