/*
 * Builds a list request whose values are all fixed: first and last ids of 0, direction ASC and
 * product type 1.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class QueryStuMemberProductListInput extends BaseInput {

    //选中的科目的id
    public int subjectid;

    @Override
    public Map toMap() {
        // The numbers are written as string literals because the map holds only strings.
        Map<String, String> params = new HashMap<>();
        params.put("action", "list");
        params.put("firstid", "0");
        params.put("lastid", "0");
        params.put("direction", "ASC");
        params.put("producttype", "1");
        return params;
    }
}
