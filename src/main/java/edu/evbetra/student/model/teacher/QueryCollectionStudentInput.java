/*
 * Builds the query for one student's task and question ratio data; suid is the only input sent
 * besides the fixed action.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

/**收集学生的做题信息入库*/
public class QueryCollectionStudentInput {

    public String action;
    public long suid;

    public Map toMap(){
        Map params = new HashMap<>();
        params.put("action", "m_get_student_task_question_ratio");
        params.put("suid",String.valueOf(suid));
        return params;
    }
}
