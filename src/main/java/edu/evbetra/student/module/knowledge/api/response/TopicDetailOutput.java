/*
 * Holds one topic's details, whose knowledge, question and video lists are raw strings left
 * unparsed here, plus a user_auth map from string keys to integers.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.HashMap;

public class TopicDetailOutput extends BaseResponse {

    public Data data;
    public HashMap<String,Integer> user_auth;

    public static class Data {
        public Long id;
        public String knowledgelist;
        public String questionlist;
        public String subject__name;
        public String topic_name;
        public String videoobjlist;
    }

}
