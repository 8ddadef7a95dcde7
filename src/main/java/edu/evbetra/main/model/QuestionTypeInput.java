/*
 * Builds a request map whose only entry sets action to get_question_types.
 */
package edu.evbetra.main.model;

import java.util.HashMap;
import java.util.Map;

public class QuestionTypeInput {
    public Map toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "get_question_types");
        return map;
    }
}
