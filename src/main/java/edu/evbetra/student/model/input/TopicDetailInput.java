/*
 * Builds a "get" request for one topic structure, sending the tag and subject id given to the
 * constructor.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.Map;

public class TopicDetailInput extends BaseInput {
    private Integer subject_id;
    private String action;
    private String topic_structs_tag;
    public TopicDetailInput(String topic_structs_tag, Integer subject_id) {
        super();
        action = "get";
        this.topic_structs_tag = topic_structs_tag;
        this.subject_id = subject_id;
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "topic_structs_tag", "subject_id"},
                new Object[]{action, topic_structs_tag, subject_id});
    }
}
