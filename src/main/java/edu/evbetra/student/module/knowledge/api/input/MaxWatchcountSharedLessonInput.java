/*
 * Asks for shared lessons with the highest watch count. It sends a result limit, a subject and an
 * order type, all through the inherited keyed toMap helper.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class MaxWatchcountSharedLessonInput extends BaseInput {

    public String action = "get_max_watchcount_shared_lesson";
    public Integer max_num;
    public Integer subject_id;
    public String order_type;

    @Override
    public Map toMap() {
        // Keys and values are matched by position, so a new parameter must be added at the same
        // index in both arrays.
        return toMap(new String[]{"action", "max_num", "subject_id", "order_type"},
                new Object[]{action, max_num, subject_id, order_type});
    }

}
