/*
 * Builds the get_level_unit_pass_count request for one unit and one level, both fixed at
 * construction.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class GetLevelUnitPassCountInput extends BaseInput {

    private final String action = "get_level_unit_pass_count";
    private final String unit;
    private final Integer level;

    public GetLevelUnitPassCountInput(String unit, Integer level) {
        this.unit = unit;
        this.level = level;
    }

    @Override
    public Map toMap() {
        // Level is an Integer, so a null level stays null in the value array rather than becoming
        // 0.
        return toMap(
            new String[]{"action", "unit", "level"},
            new Object[]{action, unit, level}
        );
    }
}
