/*
 * Article detail parameters: action exactly as the caller set it, which may be null, and id as its
 * decimal string, e.g. 42 becomes "42".
 */
package edu.evbetra.student.module.news.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * 文章详情请求，action 由调用方设置。
 */
public class ArticleDetailInput extends BaseInput {

    public String action;
    public long id;

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", action);
        map.put("id", String.valueOf(id));
        return map;
    }
}
