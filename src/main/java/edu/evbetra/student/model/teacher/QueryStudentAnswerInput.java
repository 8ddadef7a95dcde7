package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询学生作答所有题详情
 */
public class QueryStudentAnswerInput {

    public long taskid; //(必传)taskid 作业 ID
    public long suid; //查询的学生 suid //studentdetail 中 sunitList 里的 SUid

    /**
     * Fixed action; taskid and suid are both sent as strings, 0 included.
     */
    public Map toMap(){
        Map params = new HashMap<>();
        params.put("action", "gettaskonestudentdetail");
        params.put("taskid", String.valueOf(taskid));
        params.put("suid",String.valueOf(suid));
        return params;
    }
}
