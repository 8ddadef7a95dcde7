/*
 * Builds the add_feedback request with a description and an images value, both strings that the
 * caller sets.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

// 程序反馈接口

public class UpLoadFeedBackImgInput extends BaseInput {

    //说明
    public String description;
    //路径
    public String images;

    //转成map
    @Override
    public Map toMap() {
        // Both fields are put as given, so a null description or images value stays null in the
        // map.
        Map<String, String> params = new HashMap<>();
        params.put("action", "add_feedback");
        params.put("description", description);
        params.put("images", images);
        return params;
    }
}
