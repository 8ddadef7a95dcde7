/*
 * Builds the query map for a page of an article's comments from the action, the resource id and
 * the page.
 */
package edu.evbetra.student.module.news.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class ArticleCommentInput extends BaseInput {

    public String action;

    public int resource_id;

    public int page;

    @Override
    public Map toMap() {
        Map map=new HashMap();
        map.put("action",action);
        map.put("resource_id",String.valueOf(resource_id));
        // The page is always sent, even when it is 0.
        map.put("page",String.valueOf(page));
        return map;
    }
}
