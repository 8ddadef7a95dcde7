/*
 * Posts comment text under the "setcomment" action. The target is set by one of three reply
 * methods, which write a prefixed id.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class SetCommentInput extends BaseInput {

    public String action = "setcomment";
    public String id;
    public String content;


    /**
     * Each reply method overwrites id, so only the last one called decides the target.
     */
    public void replyToSource(Long sourceId) {
        this.id = "resource_" + sourceId;
    }

    public void replyToComment(Long commentId) {
        // For example, replyToComment(42L) gives "comment_42"; string concatenation turns a null
        // argument into "comment_null".
        this.id = "comment_" + commentId;
    }

    public void replyToReply(Long replyId) {
        this.id = "reply_" + replyId;
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "id", "content"}, new Object[]{action, id, content});
    }
}
