/*
 * Records a view of a topic video, identified by topic id and video text, under the
 * "set_topic_video_view_num" action.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class SetTopicVideoViewNumInput extends BaseInput {

    private String action;

    private Long topic_id;

    private String video_text;

    public SetTopicVideoViewNumInput(Long topic_id, String video_text) {
        this.topic_id = topic_id;
        this.video_text = video_text;
        this.action = "set_topic_video_view_num";
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "topic_id", "video_text"},
                new Object[]{action, topic_id, video_text});
    }

    /**
     * This override only delegates to the parent, so the map it builds is the same as the
     * inherited result.
     */
    @Override
    public Map toMap(String[] keys, Object[] values) {
        return super.toMap(keys, values);
    }
}
