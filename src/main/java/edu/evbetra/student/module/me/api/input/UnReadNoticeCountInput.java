/*
 * Request parameters for the unread counts: a fresh map whose only entry is the action, with
 * nothing added from BaseInput.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * 拉取各类未读通知数量，只带 action。
 */
public class UnReadNoticeCountInput extends BaseInput {

    @Override
    public Map<String, String> toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getunreadcount");
        return params;
    }
}
