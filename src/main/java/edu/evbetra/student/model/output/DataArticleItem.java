/*
 * One comment in an article comment page: the author's id, name and avatar, the text, the creation
 * time, whether it is the viewer's own comment, and its replies as
 * ArticleCommentInfo.ReplyDataItem together with their count.
 */
package edu.evbetra.student.model.output;

import java.util.List;

public class DataArticleItem {
    
    public int comment_id;
    public String content;
    public long user_id;
    public String avatar_url;
    public String create_time;
    public boolean is_self;
    public String realname;
    public int reply_count;
    public List<ArticleCommentInfo.ReplyDataItem> reply_data;
    
}
