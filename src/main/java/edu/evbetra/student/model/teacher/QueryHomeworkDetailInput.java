package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询某次题目的详情,查询班级下学生的考试详情,获得条件 ID
 */
public class QueryHomeworkDetailInput {
    public String action; //(必传)统计数据方法,若是作业或者课程用: "getfinishedbookexam"; 考试用: "getpkbookexam"
    public long taskid; //(必传)taskid 作业 ID

    /**
     * action is copied as is, so it must be set to one of the two names noted above.
     */
    public Map toMap(){
        Map params = new HashMap<>();
        params.put("action", action);
        params.put("taskid", String.valueOf(taskid));
        return params;
    }

}
