/*
 * Builds a request map whose only entry is the action get_my_notice; the class has no fields.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

//获取公告请求参数
public class FetchNoticeInput  {
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_my_notice");
        return map;
    }
}
