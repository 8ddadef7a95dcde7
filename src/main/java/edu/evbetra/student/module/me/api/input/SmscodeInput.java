/*
 * Packs target, sign and stype into a map to request an SMS code; no action key is added.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * SmscodeInput.java
 * 获取短信验证码
 */
public class SmscodeInput extends BaseInput {
    public String target;
    public String sign;
    public String stype;

    @Override
    public Map toMap() {
        // Fields that are never assigned are stored as null values.
        Map<String, String> params = new HashMap<>();
        params.put("target", target);
        params.put("sign", sign);
        params.put("stype", stype);
        return params;
    }
}
