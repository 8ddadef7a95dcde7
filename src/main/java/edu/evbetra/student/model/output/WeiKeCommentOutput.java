/*
 * Response for a page of comments: Comment entries plus page counters. It has the same shape as
 * GetLessonCommentOutput, and each declares its own PagingItem class.
 */
package edu.evbetra.student.model.output;

import edu.evbetra.student.module.knowledge.entity.Comment;
import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

/**
 * 获取微课评论回包
 * 
 */
public class WeiKeCommentOutput extends BaseResponse {
    
    public List<Comment> data;
    public PagingItem paging;
    
    public class PagingItem {
        
        public int totalCount;
        public int perPage;
        public int currentPage;
    }
}
