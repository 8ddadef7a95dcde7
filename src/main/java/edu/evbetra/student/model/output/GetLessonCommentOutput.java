/*
 * Response for a page of lesson comments: Comment entries plus page counters. It extends the
 * BaseResponse from module.main.entity, not the edu.evbetra.main.model one that most other outputs
 * here use.
 */
package edu.evbetra.student.model.output;

import edu.evbetra.student.module.knowledge.entity.Comment;
import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

/**
 * 获取解读评论包
 */
public class GetLessonCommentOutput extends BaseResponse {
    
    public List<Comment> data;
    public PagingItem paging;
    
    public class PagingItem {
        
        public int totalCount;
        public int perPage;
        public int currentPage;
    }
}
