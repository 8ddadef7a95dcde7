/*
 * Builds the m_search request map for questions. Scalar fields become strings, and the two nested
 * filter objects are serialized to JSON text with Gson before they go into the map. question_type
 * and lastid are always present, even when null or 0; the other filters are added only when they
 * are set.
 */
package edu.evbetra.student.model.teacher;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchQuestionsInput {

    public String question_type;
    public long lastid;
    public int onlysearchmine = -1;
    public long createtimebefore;
    public long createtimeafter;
    public String searchkeywords;
    public Tags tags;//json格式
    public SgtDict sgt_dict;//json格式
    public int numlimit;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "m_search");
        map.put("question_type", question_type);
        map.put("lastid", String.valueOf(lastid));
        // -1 means "not set" for onlysearchmine, and zero means "not set" for the time bounds and
        // numlimit.
        if (-1 != onlysearchmine) {
            map.put("onlysearchmine", String.valueOf(onlysearchmine));
        }
        if (0 != createtimebefore) {
            map.put("createtimebefore", String.valueOf(createtimebefore));
        }
        if (0 != createtimeafter) {
            map.put("createtimeafter", String.valueOf(createtimeafter));
        }
        // Both null and "" are omitted.
        if (!TextUtils.isEmpty(searchkeywords)) {
            map.put("searchkeywords", String.valueOf(searchkeywords));
        }
        if (null != tags) {
            // By default Gson leaves out null fields, so a Tags with only level set to "2" becomes
            // {"level":"2"}.
            map.put("tags", new Gson().toJson(tags, Tags.class));
        }
        if (null != sgt_dict) {
            map.put("sgt_dict", new Gson().toJson(sgt_dict, SgtDict.class));
        }
        if (0 != numlimit) {
            map.put("numlimit", String.valueOf(numlimit));
        }
        return map;
    }

    public static class Tags {
        public String level;
        public String knowledgetreeidvalue;
    }

    /**
     * Grade, version and volume filters are lists and serialize as JSON arrays, while the unit id
     * is a single JSON string.
     */
    public static class SgtDict {
        public List<String> gradeid;

        public List<String> textbookverid;
        public List<String> textbookvolid;
        public String textbookunitid;
    }
}
