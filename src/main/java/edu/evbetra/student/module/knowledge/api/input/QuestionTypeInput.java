/*
 * Builds a request map holding only the action "get_question_types".
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class QuestionTypeInput extends BaseInput {


    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_question_types");
        return map;
    }
}
