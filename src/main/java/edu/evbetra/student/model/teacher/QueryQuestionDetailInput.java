package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

/**
 * 查看一道的题目,直接通过请求返回
 */
public class QueryQuestionDetailInput {
    public String qtype; //选择题 choice; 判断题 true false; 简答题 fillblank;填空题 choice
    public long qid; //题目id

    public Map toMap() {
        Map params = new HashMap<>();
        params.put("action", "m_getone");
        // qtype goes in unconverted, so a null qtype puts a null value in the map.
        params.put("qtype", qtype);
        params.put("qid", String.valueOf(qid));
        return params;
    }

}
