/*
 * Builds the subjectstatus request for one subject.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询科目的会员状态
 */
public class QueryStuMemberStateInput extends BaseInput {

    //选中的科目的id
    public int subjectid;

    @Override
    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "subjectstatus");
        // subjectid is a primitive int, so an unset value goes out as "0" rather than being left
        // out.
        params.put("subjectid", String.valueOf(subjectid));
        return params;
    }
}
