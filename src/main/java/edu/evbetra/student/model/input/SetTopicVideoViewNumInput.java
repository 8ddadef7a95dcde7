/*
 * Builds a "set_topic_video_view_num" request from the topic id and video text given to the
 * constructor.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.Map;

/**
 * 设置智能题单视频观看次数
 */

public class SetTopicVideoViewNumInput extends BaseInput {

    private Long topic_id;
    private String video_text;
    private String action;

    public SetTopicVideoViewNumInput( Long topic_id,String video_text) {
        this.topic_id = topic_id;
        this.video_text = video_text;
        this.action = "set_topic_video_view_num";
    }

    /**
     * Only passes the same keys and values on to the inherited toMap.
     */
    @Override
    public Map toMap(String[] keys, Object[] values) {
        return super.toMap(keys, values);
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action","topic_id","video_text"},
                new Object[]{action,topic_id,video_text});
    }
}
