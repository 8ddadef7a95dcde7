/*
 * Builds the request for one subject's weak knowledge points. subjectid is sent as a string, "0"
 * when unset.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 单个科目薄弱知识点请求
 */
public class FetchOneSubWeekPointInput {
    public int subjectid;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getsubjectweakknowledgepoint");
        map.put("subjectid", String.valueOf(subjectid));
        return map;
    }
}
