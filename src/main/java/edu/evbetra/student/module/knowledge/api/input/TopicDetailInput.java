/*
 * Requests a topic's detail by its structure tag and subject id under the "get" action.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class TopicDetailInput extends BaseInput {

    private String action;

    private String topic_structs_tag;

    private Integer subject_id;

    /**
     * The action is fixed here, so only the tag and subject change between instances.
     */
    public TopicDetailInput(String topic_structs_tag, Integer subject_id) {
        this.action = "get";
        this.topic_structs_tag = topic_structs_tag;
        this.subject_id = subject_id;
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "topic_structs_tag", "subject_id"},
                new Object[]{action, topic_structs_tag, subject_id});
    }
}
