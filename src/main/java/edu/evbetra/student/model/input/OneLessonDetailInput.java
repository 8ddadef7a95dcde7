/*
 * Builds the m_preview request for one lesson, sending action and the boxed id through BaseInput's
 * key and value arrays.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.Map;

/** 一节课的详细信息 */
public class OneLessonDetailInput extends BaseInput {
    public String action = "m_preview";
    public Integer id;

    @Override
    public Map toMap() {
        return toMap(new String[]{
                "action", "id"},
                new Object[]{action, id});
    }
}
