/*
 * Response whose retlist is a list of untyped rows, each row a list of Objects that callers must
 * cast.
 */
package edu.evbetra.student.model.output;

import edu.evbetra.main.model.BaseResponse;

import java.util.List;

/**
 * 获取同知识点题目
 */
public class SearchTopicQuestionOutput extends BaseResponse {
    
    public List<List<Object>> retlist;
}
