/*
 * Builds the get_max_watchcount_shared_lesson request from max_num, subject_id and order_type.
 * Keys and values go to BaseInput as two arrays whose positions must stay matched.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.Map;

public class MaxWatchcountSharedLessonInput extends BaseInput {
    public String action = "get_max_watchcount_shared_lesson";
    public Integer max_num;
    public Integer subject_id;
    public String order_type;

    @Override public Map toMap() {
        return toMap(new String[]{"action", "max_num",
                "subject_id", "order_type"},
                new Object[]{action, max_num, subject_id, order_type});
    }
}
