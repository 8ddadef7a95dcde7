/*
 * Builds the request map for the get_subject_task_correct_ratio action from three public fields.
 * Each key is always present: String.valueOf turns the numbers into text, so an unset field sends
 * "0".
 */
package edu.evbetra.student.module.main.entity;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class ClassLineChartInput extends BaseInput {
    public long lastid;
    public int subjectid;
    public int direction;

    @Override
    public Map toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "get_subject_task_correct_ratio");
        map.put("subjectid", String.valueOf(subjectid));
        map.put("direction", String.valueOf(direction));
        map.put("lastid", String.valueOf(lastid));
        return map;
    }
}
