/*
 * Builds a modify request that changes one item, named by type and given by value.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人信息
 */
public class StudentModifyInfoInput extends BaseInput {

    /**
     * type = 修改的信息类型
     * value = 修改的信息值
     */

    public String value;
    public String type;

    @Override
    public Map toMap() {
        // Unlike ModifyInput, this sends only one type and value pair per request.
        Map<String, String> params = new HashMap<>();
        params.put("action", "modify");
        params.put("type", type);
        params.put("value", value);
        return params;
    }
}
