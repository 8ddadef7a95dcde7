/*
 * Carries one article's detail on top of BaseResponse. ArticleDetailActivity reads title,
 * post_time, comments_count and content from data to fill its title, its date, both comment counts
 * and its web view.
 */
package edu.evbetra.student.module.news.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

public class ArticleDetailInfo extends BaseResponse {

    public DataDetailItem data;

    /**
     * A non-static inner class, so each instance belongs to an enclosing ArticleDetailInfo.
     */
    public class DataDetailItem{
        public String author;
        public float  id;
        public String abstract_img;
        public String  content;
        public int category_id;
        public float  author_id;
        public int    comments_count;
        public String category_name;
        public String create_time;
        public String title;
        public String author_type;
        /**
         * Parsed with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS and shown as year/month/day only. A
         * value that does not parse leaves the date view unchanged.
         */
        public String post_time;
        public float view_count;
        public int progress;
    }
}
