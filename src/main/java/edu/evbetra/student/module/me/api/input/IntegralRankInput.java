/*
 * Builds the integral_rank request in one of two shapes: one constructor sets only
 * get_my_integral, the other sets type and class_id. Fields that the chosen constructor leaves
 * unset stay null in the value array.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class IntegralRankInput extends BaseInput {

    private final String action;

    public String type;

    public Integer class_id;

    private Integer get_my_integral;

    public IntegralRankInput(Integer get_my_integral) {
        this.action = "integral_rank";
        this.get_my_integral = get_my_integral;
    }

    /**
     * The int class_id is boxed into the Integer field, so this form never sends a null class_id.
     */
    public IntegralRankInput(String type, int class_id) {
        this.action = "integral_rank";
        this.type = type;
        this.class_id = class_id;
    }

    @Override
    public Map toMap() {
        return toMap(
            new String[]{"action", "type", "class_id", "get_my_integral"},
            new Object[]{action, type, class_id, get_my_integral}
        );
    }
}
