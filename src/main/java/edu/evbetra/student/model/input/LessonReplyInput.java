/*
 * Builds lesson reply parameters through BaseInput's matched key and value arrays; page starts at
 * 1 and nothing here changes it.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.Map;

public class LessonReplyInput extends BaseInput {
    public String action = "getlessonreply";
    public Integer comment_id;
    public Integer page = 1;

    @Override
    public Map toMap() {
        return toMap(new String[]{
                "action", "comment_id", "page"},
                new Object[]{action, comment_id, page});
    }
}
