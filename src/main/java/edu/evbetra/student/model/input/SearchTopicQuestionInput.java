/*
 * Builds the parameter map for a topic question search: the constructor fixes action to "search"
 * and lastid to 0, and toMap sends these together with the given topic and subject ids.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.Map;

/**
 * 智能题单查询请求参数
 */

public class SearchTopicQuestionInput extends BaseInput {

    private long topic_id;
    private int subject_id;
    private String action;

    private int lastid;


    public SearchTopicQuestionInput(long topicId, int subjectId) {
        topic_id = topicId;
        subject_id = subjectId;
        action = "search";
        lastid = 0;
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"topic_id", "action", "lastid","subject_id"},
                new Object[]{topic_id, action, lastid,subject_id});
    }
}
