/*
 * Builds the getuploadtoken request for one resource type that the caller sets.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class StuGetQiniuTokenInput extends BaseInput {

    //资源类型
    public String resource_type;

    @Override
    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getuploadtoken");
        // resource_type is passed through unchanged, and null stays null in the map.
        params.put("resource_type", resource_type);
        return params;
    }
}
