/*
 * Builds the request parameters for the add_integral action from a type code fixed at
 * construction.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

/**
 * AddIntegralInput.java
 * 添加学习经验
 */
public class AddIntegralInput extends BaseInput {
    private String action;
    private Integer type;//type 要添加的类型

    public AddIntegralInput(Integer type) {
        this.type = type;
        this.action = "add_integral";
    }

    @Override
    public Map toMap() {
        // Keys and values pair up by array position, so both arrays must keep the same order.
        return toMap(new String[]{"action", "type"}, new Object[]{action, type});
    }
}
