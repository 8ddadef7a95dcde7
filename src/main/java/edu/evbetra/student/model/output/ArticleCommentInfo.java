/*
 * Response shape for a page of article comments: a return code, paging counters and
 * DataArticleItem entries. ReplyDataItem is declared here and is reused by DataArticleItem and
 * ArticleReplyInfo.
 */
package edu.evbetra.student.model.output;

import java.util.List;

public class ArticleCommentInfo {

    public int retcode;
    public String msg;
    public PagingItem paging;
    public List<DataArticleItem> data;

    public class PagingItem {
        public int totalCount;
        public int perPage;
        public int currentPage;
    }

    public class ReplyDataItem {
        public long user_id;
        public String reply_realname;
        public String realname;
        public boolean is_self;
        public String content;
        public long reply_id;
    }
}
