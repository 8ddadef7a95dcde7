/*
 * Asks for the topic structures of one subject under the "get_topic_structs" action.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class TopicStructsInput extends BaseInput {

    private String action;

    private Integer subject_id;

    /**
     * The subject id is set once here and sent unchanged.
     */
    public TopicStructsInput(Integer subject_id) {
        this.action = "get_topic_structs";
        this.subject_id = subject_id;
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "subject_id"},
                new Object[]{action, subject_id});
    }
}
