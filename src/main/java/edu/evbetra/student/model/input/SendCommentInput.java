/*
 * Collects a comment's content, action and id in public fields and copies them into a new HashMap,
 * null values included, without using BaseInput.
 */
package edu.evbetra.student.model.input;

import java.util.HashMap;
import java.util.Map;

public class SendCommentInput {
    public String action;

    public String content;

    public String id;

    public SendCommentInput() {
    }

    public Map toMap() {
        Map result = new HashMap();
        result.put("content", content);
        result.put("action", action);
        result.put("id", id);
        return result;
    }
}
