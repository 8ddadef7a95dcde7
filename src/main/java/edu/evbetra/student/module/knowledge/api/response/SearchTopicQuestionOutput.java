/*
 * Holds rows of untyped values in retlist; nothing is converted here.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class SearchTopicQuestionOutput extends BaseResponse {
    public List<List<Object>> retlist;
}
