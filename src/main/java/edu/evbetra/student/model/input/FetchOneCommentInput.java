/*
 * Builds the get_comment_detail request, sending comment_id converted to a string.
 */
package edu.evbetra.student.model.input;

import java.util.HashMap;
import java.util.Map;

public class FetchOneCommentInput {
    public int comment_id;


    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_comment_detail");
        map.put("comment_id", String.valueOf(comment_id));
        return map;
    }
}
