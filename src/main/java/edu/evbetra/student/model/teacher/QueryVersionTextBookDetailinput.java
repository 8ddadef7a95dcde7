/*
 * Builds a textbook version query from a caller-given action plus subject, version, grade and
 * volume ids.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

/**查询版本详情信息*/
public class QueryVersionTextBookDetailinput {

    public String action;//verlist
    public int subjectid;//科目id
    public int verid;//版本id
    public int gradeid;//年级id
    public int volid;//上册，下册

    public Map toMap(){
        Map params = new HashMap<>();
        params.put("action",action);
        // Every id is sent, as "0" when unset, so none can be left out.
        params.put("gradeid",String.valueOf(gradeid));
        params.put("subjectid",String.valueOf(subjectid));
        params.put("verid",String.valueOf(verid));
        params.put("volid",String.valueOf(volid));
        return params;
    }
}
