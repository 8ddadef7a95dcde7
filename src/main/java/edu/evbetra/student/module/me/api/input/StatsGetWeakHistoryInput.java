/*
 * Builds the stats_get_weak_history request for one subject, paged with a fixed page size of 20.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

/**
 * StatsGetWeakHistoryInput.java
 * 获取薄弱记录
 */
public class StatsGetWeakHistoryInput extends BaseInput {
    private String action;
    private Integer subject_id;//科目id
    public Integer grade_id;//年级id
    public Integer page;//当前所在页，为1时不提交
    private Integer count;//每页记录条数

    /**
     * page starts at 1 and count at 20; after construction, only page and grade_id can be changed.
     */
    public StatsGetWeakHistoryInput(Integer subject_id) {
        this.subject_id = subject_id;
        this.action = "stats_get_weak_history";
        page = 1;
        count = 20;
    }

    @Override
    public Map toMap() {
        // Page 1 is sent as null, so the first page goes out as if no page were given; page 3 is
        // sent as 3.
        return toMap(
            new String[]{"action", "subject_id", "grade_id", "page", "count"},
            new Object[]{action, subject_id, grade_id, page == 1 ? null : page, count}
        );
    }
}
