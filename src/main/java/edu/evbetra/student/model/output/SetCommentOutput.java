/*
 * Response to setting a comment, carrying the comment content back.
 */
package edu.evbetra.student.model.output;

import edu.evbetra.main.model.BaseResponse;

/**
 * 设置评论回包
 *
 */
public class SetCommentOutput extends BaseResponse {
    
    public String content;

}
