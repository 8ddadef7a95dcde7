/*
 * Builds a request map holding only the action key m_get_student_task_and_question_count. The
 * class has no fields, so every instance yields the same map.
 */
package edu.evbetra.student.module.main.entity;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class FetchStuAllSubJectCollectionInput extends BaseInput {

    @Override
    public Map toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "m_get_student_task_and_question_count");
        return map;
    }
}
