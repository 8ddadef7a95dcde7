/*
 * Describes a request for the replies to one comment, one page at a time.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class LessonReplyInput extends BaseInput {

    public String action = "getlessonreply";
    public Integer comment_id;
    /**
     * The default page is 1, so a request built without setting page asks for the first page.
     */
    public Integer page = 1;

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "comment_id", "page"}, new Object[]{action, comment_id, page});
    }
}
