/*
 * Builds a "chavatar" action map from a numeric pid and a url string.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class UploadParenetAvatarInput {
    public long pid;
    public String url;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "chavatar");
        // The long pid is stored as its decimal text.
        map.put("pid", String.valueOf(pid));
        map.put("url", url);
        return map;
    }
}
