/*
 * Builds a "setcomment" request: one of the reply methods sets the target id, and toMap sends
 * action, id and content.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.Map;

public class SetCommentInput extends BaseInput {
    public String content;
    public String id;
    public String action = "setcomment";

    public SetCommentInput() {
        super();
    }

    /**
     * The prefix marks the kind of target, so replyToComment(42) gives "comment_42"; calling
     * another reply method later overwrites id.
     */
    public void replyToComment(Integer commentId) {
        id = "comment_" + commentId;
    }

    public void replyToReply(Integer replyId) {
        id = "reply_" + replyId;
    }

    public void replyToLesson(Integer lessonId) {
        id = "resource_" + lessonId;
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "id", "content"},
                new Object[]{action, id, content});
    }
}
