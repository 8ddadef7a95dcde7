package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

/**
 * 查一个班级学生的某道题的详情
 */
public class QueryOneStudentQuesInput {
    public long taskid; //(必传)taskid 作业 ID
    public int qtype; //(必传)要查询的题的类型
    public long qid; //要查询的题的 id
    public long suid; //查询的学生 suid //studentdetail 中 sunitList 里的 SUid

    /**
     * Fixed action; all four ids always go out as strings, so an unset one is sent as "0".
     */
    public Map toMap(){
        Map params = new HashMap<>();
        params.put("action", "getonequestiondetailforonestudent");
        params.put("taskid", String.valueOf(taskid));
        params.put("qtype", String.valueOf(qtype));
        params.put("qid", String.valueOf(qid));
        params.put("suid",String.valueOf(suid));
        return params;
    }
}
