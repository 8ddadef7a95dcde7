/*
 * Represents one news article as the list API returns it. It is Serializable so
 * ArticleDetailActivity.start can pass it through an Intent extra. Equality uses only id,
 * category, author id and title.
 */
package edu.evbetra.student.module.news.api.response;

import java.io.Serializable;

public class NewsItem implements Serializable {
    public float  author_id;
    public int    category_id;
    public boolean is_top;
    public long id;
    public int   comments_count;
    public String content;
    public String abstract_img;
    public int view_count;
    public String author;
    public String title;
    public String create_time;
    public String post_time;
    public String category_name;
    public String author_type;
    public int    progress;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsItem newsItem = (NewsItem) o;

        // Float.compare counts NaN as equal to NaN. In hashCode, floatToIntBits maps every NaN to
        // one value, so equal items still hash alike.
        if (Float.compare(newsItem.author_id, author_id) != 0) return false;
        if (category_id != newsItem.category_id) return false;
        if (id != newsItem.id) return false;
        return title != null ? title.equals(newsItem.title) : newsItem.title == null;

    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        // Both zeros hash to 0 because -0.0f != +0.0f is false; every other value hashes by its
        // bit pattern.
        result = 31 * result + (author_id != +0.0f ? Float.floatToIntBits(author_id) : 0);
        result = 31 * result + category_id;
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }
}
