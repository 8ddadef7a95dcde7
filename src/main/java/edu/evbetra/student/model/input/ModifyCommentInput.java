/*
 * Collects reply ids, comment ids and an operation tag into one modifycomment request. Each id
 * list passes through BaseInput's join with false before it is sent. The clear methods let one
 * instance be refilled and reused.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ModifyCommentInput extends BaseInput {
    public String action = "modifycomment";
    @Operation
    public String tag;
    private List<Integer> replyIds = new ArrayList<Integer>();
    private List<Integer> commentIds = new ArrayList<Integer>();
    private String reply_id,comment_id;
    public String refuse_reason;

    public void setOperation(@Operation String operation){
        tag = operation;
    }

    public void clearReplyIds(){
        if(replyIds != null) replyIds.clear();
    }

    public void clearCommentIds(){
        if(commentIds != null) commentIds.clear();
    }
    public void addReplyId(Integer id){
        replyIds.add(id);
    }

    public void addCommentId(Integer id){
        commentIds.add(id);
    }

    /**
     * Annotation whose constants give the tag values del, pass and refuse; tag and setOperation
     * are marked with it.
     */
    public @interface Operation{
        public String DELETE = "del";
        public String PASS = "pass";
        public String REFUSE = "refuse";
    }

    @Override
    public Map toMap() {
        // Keys and values line up by position: replyIds go out as reply_id and commentIds as
        // comment_id.
        return toMap(new String[]{
                "reply_id", "comment_id", "tag", "action", "refuse_reason"},
                new Object[]{join(replyIds, false), join(commentIds, false), tag, action, refuse_reason});
    }
}
