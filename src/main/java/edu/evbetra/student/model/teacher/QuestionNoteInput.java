/*
 * Builds the commentquestionprocess request map. Numeric ids become decimal strings, while qtype
 * and writeprocess are stored as given, so either may be null.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

public class QuestionNoteInput {

    public long taskid;
    public long suid;
    public String qtype;
    public long qid;
    public String writeprocess;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "commentquestionprocess");
        // An unset id is sent as "0" rather than being left out.
        map.put("taskid", String.valueOf(taskid));
        map.put("suid", String.valueOf(suid));
        map.put("qtype", qtype);
        map.put("qid", String.valueOf(qid));
        map.put("writeprocess", writeprocess);
        return map;
    }

}
