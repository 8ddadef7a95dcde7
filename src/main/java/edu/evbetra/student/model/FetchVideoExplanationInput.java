/*
 * Builds the request for explanation videos of one knowledge point within a subject.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取习题化精讲视频请求
 */
public class FetchVideoExplanationInput  {
    public String kpid;
    public int subjectid;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getpklessons");
        // kpid is passed through unconverted, so it may be null. subjectid becomes "0" when unset.
        map.put("kpid", kpid);
        map.put("subjectid", String.valueOf(subjectid));
        return map;
    }
}
