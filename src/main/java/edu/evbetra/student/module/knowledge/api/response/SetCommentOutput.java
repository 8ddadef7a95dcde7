/*
 * Holds the id and content text returned for a comment, with no logic.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

public class SetCommentOutput extends BaseResponse {
    public String content;
    public int id;
}
