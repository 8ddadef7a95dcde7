/*
 * Wraps one page of Comment items with its paging data and exposes them through PagedList.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.module.knowledge.entity.Comment;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.PagingItem;
import edu.evbetra.student.utils.PagedList;

import java.util.List;

public class CommentOutput extends BaseResponse implements PagedList<Comment> {

    public List<Comment> data;
    public PagingItem paging;

    @Override
    public List<Comment> getList() {
        return data;
    }

    @Override
    public boolean hashMore() {
        // Reports more only when paging says so and this page is full. With perPage 20 and 15
        // items it returns false. paging and data must be non-null.
        return paging.hashMore() && data.size() == paging.perPage;
    }
}
