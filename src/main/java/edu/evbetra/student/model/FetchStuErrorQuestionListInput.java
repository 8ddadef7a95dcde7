/*
 * Builds a fixed, parameterless request for the failed-questions home page data.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取错误题目列表请求参数
 */
public class FetchStuErrorQuestionListInput{
    public Map toMap(){
        Map map = new HashMap();
        map.put("action", "getfailedquestionhomepagedata");
        return map;
    }
}
