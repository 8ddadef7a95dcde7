/*
 * Builds the getbookunit request from gradeid, verid, volid and subjectid, each put into the map
 * as given, null included.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class QueryBookChapterInput extends BaseInput {
    public String gradeid;
    public String verid;
    public String volid;
    public String subjectid;

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getbookunit");
        map.put("gradeid", gradeid);
        map.put("verid", verid);
        map.put("volid", volid);
        map.put("subjectid", subjectid);
        return map;
    }
}
