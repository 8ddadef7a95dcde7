/*
 * Builds a moderation request for comments and replies. Callers collect ids with the add methods,
 * choose an operation tag and may give a refusal reason. toMap then joins each id list into a
 * single value.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ModifyCommentInput extends BaseInput {

    public String action = "modifycomment";
    public String refuse_reason;
    /**
     * Expected to hold one of the Operation constants declared below.
     */
    @Operation
    public String tag;

    private String reply_id;
    private String comment_id;
    /**
     * Both lists start empty and exist from construction, so the add methods can be called at
     * once.
     */
    private List<Integer> replyIds = new ArrayList<>();
    private List<Long> commentIds = new ArrayList<>();

    public void addCommentId(Long id) {
        commentIds.add(id);
    }

    public void addReplyId(Integer id) {
        replyIds.add(id);
    }

    public void clearCommentIds() {
        // Empties the list in place rather than replacing it, so an input object can be reused for
        // another batch.
        if (commentIds != null) {
            commentIds.clear();
        }
    }

    public void clearReplyIds() {
        if (replyIds != null) {
            replyIds.clear();
        }
    }

    public void setOperation(@Operation String operation) {
        tag = operation;
    }

    @Override
    public Map toMap() {
        // The keys "reply_id" and "comment_id" take the joined id lists, not the private fields of
        // the same names.
        return toMap(new String[]{"reply_id", "comment_id", "tag", "action","refuse_reason"},
                new Object[]{join(replyIds, false), join(commentIds, false), tag, action,refuse_reason});
    }

    /**
     * A plain annotation type used as a holder for the allowed tag strings, which are its constant
     * fields.
     */
    public @interface Operation {
        String DELETE = "del";
        String REFUSE = "refuse";
        String PASS = "pass";
    }
}
