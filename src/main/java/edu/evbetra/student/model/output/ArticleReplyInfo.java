/*
 * Response shape for a page of replies. The items reuse ArticleCommentInfo.ReplyDataItem, while
 * the paging counters have their own class here.
 */
package edu.evbetra.student.model.output;

import java.util.List;

public class ArticleReplyInfo {

    public int retcode;
    public String msg;
    public PagingItem paging;
    public List<ArticleCommentInfo.ReplyDataItem> data;

    public class PagingItem {
        public int totalCount;
        public int perPage;
        public int currentPage;
    }
}
