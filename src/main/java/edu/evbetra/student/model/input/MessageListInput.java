/*
 * Builds a message list request; page is always sent, but a category of 0 leaves the category key
 * out.
 */
package edu.evbetra.student.model.input;

import java.util.HashMap;
import java.util.Map;

public class MessageListInput {
    public int page;
    public int category;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "list");
        map.put("page", String.valueOf(page));
        if (category != 0) {
            map.put("category", String.valueOf(category));
        }
        return map;
    }
}
