/*
 * Response for a single comment with its replies. comment_obj describes the item that was
 * commented on, and data holds the comment and its reply list.
 */
package edu.evbetra.student.model.output;

import java.util.List;

public class OneCommentDetailInfo {
    public int retcode;
    public String msg;
    public CommentInfo comment_obj;
    public CommentData data;

    public static class CommentInfo {
        public int id;
        public String abstract_img;
        public String name;
        public String type;
        public String create_time;
    }

    public static class CommentData {
        public String avatar_url;
        public int comment_id;
        public String content;
        /**
         * The ids in CommentData and ReplyData are int, while ArticleCommentInfo.ReplyDataItem
         * holds user_id and reply_id as long, so the two reply types cannot be swapped without
         * conversion.
         */
        public int user_id;
        public String realname;
        public String create_time;
        public int reply_count;
        public boolean is_self;
        public List<ReplyData> reply_data;
    }

    public static class ReplyData {
        public String content;
        public String realname;
        public String reply_realname;
        public int user_id;
        public int reply_id;
        public boolean is_self;
    }
}
