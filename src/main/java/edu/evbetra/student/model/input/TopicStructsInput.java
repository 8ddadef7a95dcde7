/*
 * Builds a "get_topic_structs" request that sends only the action and the subject id from the
 * constructor.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.Map;

/**
 * 获取智能专题库
 */

public class TopicStructsInput extends BaseInput {
    private Integer subject_id;
    private String action;

    public TopicStructsInput(Integer subject_id) {
        super();
        this.subject_id = subject_id;
        this.action = "get_topic_structs";
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "subject_id"},
                new Object[]{action, subject_id});
    }
}
