/*
 * Response shape for article categories: a return code, a message and a list of entries, each with
 * an id, a name and an icon URL.
 */
package edu.evbetra.student.model.output;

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
