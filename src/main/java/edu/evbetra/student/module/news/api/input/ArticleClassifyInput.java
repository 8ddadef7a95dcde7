/*
 * Builds a query map that holds only the caller's action value for article category requests.
 */
package edu.evbetra.student.module.news.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class ArticleClassifyInput extends BaseInput {

    public String action;

    @Override
    public Map toMap() {
        Map map=new HashMap();
        map.put("action",action);
        return map;
    }
}
