/*
 * Builds the request map for marking failed questions in a subject as corrected or uncorrected,
 * using public fields that callers fill in before toMap.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置某个科目下的错题集里面的某些题[订正]或[未订正]
 */
public class ModifyErrorQuestionInput extends BaseInput {
    public long subjectid;
    public String targetlist;
    public int uncorrect_count;

    public int gradeId;

    @Override
    public Map toMap() {
        // The map is filled directly, and every number goes through String.valueOf, so an unset
        // int or long is sent as "0".
        Map map=new HashMap();
        map.put("action","set_student_failed_questions_corrected");
        map.put("subjectid",String.valueOf(subjectid));
        map.put("targetlist",targetlist);
        // The gradeId field is sent under the lower-case key gradeid.
        map.put("gradeid",String.valueOf(gradeId));
        map.put("uncorrect_count",String.valueOf(uncorrect_count));
        return map;
    }
}
