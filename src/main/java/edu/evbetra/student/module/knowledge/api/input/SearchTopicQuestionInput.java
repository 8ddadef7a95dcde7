/*
 * Searches the questions of one topic within a subject under the "search" action.
 */
package edu.evbetra.student.module.knowledge.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class SearchTopicQuestionInput extends BaseInput {

    private long topic_id;

    private int subject_id;

    private String action;

    private int lastid;

    public SearchTopicQuestionInput(long topic_id, int subject_id) {
        this.topic_id = topic_id;
        this.subject_id = subject_id;
        this.action = "search";
        // No member changes lastid after this, so every request made from this class sends lastid
        // 0.
        this.lastid = 0;
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"topic_id", "action", "lastid", "subject_id"},
                new Object[]{topic_id, action, lastid, subject_id});
    }
}
