/*
 * Builds the query for one question within a task, with the action supplied by the caller rather
 * than fixed.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询某道题目的情况
 */
public class QueryOneQuestionInput {
    public String action; //(必传)统计数据方法,若是作业或者课程用: "getfinishedbookexam"; 考试用: "getpkbookexam"
    public long taskid; //(必传)taskid 作业 ID
    public int qtype; //(必传)要查询的题的类型
    public long qid; //要查询的题的 id

    public Map toMap(){
        Map params = new HashMap<>();
        // A null action is put as a null value; the three ids are always sent, as "0" when unset.
        params.put("action", action);
        params.put("taskid", String.valueOf(taskid));
        params.put("qtype", String.valueOf(qtype));
        params.put("qid", String.valueOf(qid));
        return params;
    }
}
