/*
 * Builds the query map for one comment's detail; the action is fixed, and only comment_id comes
 * from the caller.
 */
package edu.evbetra.student.module.news.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class FetchOneCommentInput extends BaseInput {

    public long comment_id;

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("action" , "get_comment_detail");
        map.put("comment_id" , String.valueOf(comment_id));
        return map;
    }
}
