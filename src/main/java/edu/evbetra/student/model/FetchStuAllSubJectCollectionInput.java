/*
 * Builds a fixed, parameterless request for the per-subject counts of tasks and questions.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取所有科目的作业与题目数量
 */
public class FetchStuAllSubJectCollectionInput  {
    public Map toMap(){
        Map map = new HashMap();
        map.put("action", "m_get_student_task_and_question_count");
        return map;
    }
}
