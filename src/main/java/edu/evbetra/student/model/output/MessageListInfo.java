/*
 * Response for a page of message items in one category. Two lists share the DataMessageItem type:
 * data holds the page's items and top_news_list holds a separate list, with is_top available on
 * each item. Only DataMessageItem is static and Serializable, so it can be serialized on its own
 * without the outer response.
 */
package edu.evbetra.student.model.output;

import java.io.Serializable;
import java.util.List;

public class MessageListInfo {
    public int retcode;
    public String msg;
    public String category_name;
    public List<DataMessageItem> data;
    public List<DataMessageItem> top_news_list;
    public PagingMessageItem paging;

    public class PagingMessageItem {
        public int totalCount;
        public int perPage;
        public int currentPage;
    }

    public static class DataMessageItem implements Serializable{
        public int category_id;
        public String category_name;
        public String author;
        public String abstract_img;
        public String create_time;
        public int comments_count;
        public String post_time;
        /**
         * view_count is an int here, while ArticleDetailInfo holds the same name as a float.
         */
        public int view_count;
        public String author_type;
        public String title;
        public String content;
        public int id;
        public float author_id;
        public int progress;
        public boolean is_top;

    }
}
