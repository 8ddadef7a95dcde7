/*
 * Builds the getonememproductinfo request for one subject id.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取某一个科目的会员信息
 */
public class QueryStuOneSubMemberInput extends BaseInput {

    //选中的科目的id
    public int subjectid;

    @Override
    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getonememproductinfo");
        // The int subjectid is written with String.valueOf, so an unset id is sent as "0".
        params.put("subjectid", String.valueOf(subjectid));
        return params;
    }
}
