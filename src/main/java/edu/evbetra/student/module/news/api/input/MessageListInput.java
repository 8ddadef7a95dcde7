/*
 * Builds the map for a message list request with a fixed action of list and a category that may be
 * null.
 */
package edu.evbetra.student.module.news.api.input;

import edu.evbetra.student.module.main.api.input.PageInput;

import java.util.Map;

public class MessageListInput extends PageInput {

    public Integer category;

    private final String action="list";

    @Override
    public Map toMap() {
        // Keys and values go to PageInput's toMap as parallel arrays, so their order must match.
        return this.toMap(new String[]{"action", "category"}, new Object[]{this.action, category});
    }

}
