/*
 * Response for a topic detail. data carries the topic id, the subject and topic names, and its
 * video, question and knowledge lists as raw strings that callers must parse. user_auth maps
 * string keys to integer values.
 */
package edu.evbetra.student.model.output;

import edu.evbetra.main.model.BaseResponse;

import java.util.HashMap;

public class TopicDetailOutput extends BaseResponse {
    public Data data;
    public HashMap<String, Integer> user_auth;

    public static class Data {
        public Long id;
        public String subject__name;
        public String topic_name;
        public String videoobjlist;
        public String questionlist;
        public String knowledgelist;
    }
}
