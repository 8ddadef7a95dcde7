/*
 * Builds the parameters for comment replies as string values.
 */
package edu.evbetra.student.model.input;

import java.util.HashMap;
import java.util.Map;

public class AritcleReplyInput {
    public String action;
    public long comment_id;
    public int page;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", action);
        map.put("comment_id", String.valueOf(comment_id));
        // A page of 0 counts as unset and its key is left out; page 2 adds "page" = "2".
        if(page != 0){
            map.put("page", String.valueOf(page));
        }
        return map;
    }
}
