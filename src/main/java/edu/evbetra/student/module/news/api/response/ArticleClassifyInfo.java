/*
 * Holds a classification list response: a return code, a message, and items that each have an id,
 * a name and an icon URL.
 */
package edu.evbetra.student.module.news.api.response;

import java.util.List;

public class ArticleClassifyInfo {

    public int retcode;
    public String msg;
    public List<ClassifyItem> retlist;

    public static class ClassifyItem {
        public int id;
        public String name;
        public String icon_url;
    }
}
