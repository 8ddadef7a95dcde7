/*
 * Requests the preview of a single lesson by id under the "m_preview" action.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class OneLessonDetailInput extends BaseInput {

    public String action = "m_preview";
    public Long id;

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "id"}, new Object[]{action, id});
    }
}
