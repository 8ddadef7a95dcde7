/*
 * Holds one page of replies: a return code, a message, paging details and the Reply entries.
 */
package edu.evbetra.student.module.news.api.response;

import edu.evbetra.student.module.knowledge.entity.Reply;
import edu.evbetra.student.module.main.entity.PagingItem;

import java.util.List;

public class ArticleReplyInfo {
    public int retcode;
    public String msg;
    public PagingItem paging;
    public List<Reply> data;
}
