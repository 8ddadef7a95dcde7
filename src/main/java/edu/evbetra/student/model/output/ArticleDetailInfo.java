/*
 * Response shape holding one article's detail: title, content, author, category, image, counts and
 * times. view_count, id and author_id are declared as float, unlike the int ids in
 * MessageListInfo.DataMessageItem, so callers must convert them before using them as whole-number
 * ids.
 */
package edu.evbetra.student.model.output;

public class ArticleDetailInfo {

    public int retcode;
    public String msg;
    public DataDetailItem data;

    public class DataDetailItem {
        public float view_count;
        public String title;
        public String create_time;
        public String content;
        public String author;
        public int progress;
        public int category_id;
        public String category_name;
        public String abstract_img;
        public int comments_count;
        public String post_time;
        public String author_type;
        public float id;
        public float author_id;
    }
}
