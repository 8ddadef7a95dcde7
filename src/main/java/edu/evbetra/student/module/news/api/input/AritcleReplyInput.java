/*
 * Builds the query map for loading the replies to one comment, with action, comment id and an
 * optional page number.
 */
package edu.evbetra.student.module.news.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class AritcleReplyInput extends BaseInput {

    public String action;

    public long comment_id;

    public int page;

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", action);
        map.put("comment_id", String.valueOf(comment_id));
        // Page 0, the int default, is left out of the map rather than sent as "0".
        if (page != 0) {
            map.put("page", String.valueOf(page));
        }
        return map;
    }

}
