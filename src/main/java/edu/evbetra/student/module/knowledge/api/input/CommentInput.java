/*
 * Holds the action and resource id for a comment request. Its toMap passes them as two parallel
 * key and value arrays to the inherited keyed helper, and the class extends the paging input type.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.PageInput;

import java.util.Map;

public class CommentInput extends PageInput {

    public String action;
    public Long resource_id;

    public CommentInput(String action, Long resource_id) {
        this.action = action;
        this.resource_id = resource_id;
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "resource_id"}, new Object[]{action, resource_id});
    }
}
