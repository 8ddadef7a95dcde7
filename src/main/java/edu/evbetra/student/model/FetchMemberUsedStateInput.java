/*
 * Builds a parameterless request that lists subjects in use and subjects not in use.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取在用与未用的科目列表
 */
public class FetchMemberUsedStateInput {

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "listinuseandunusedsubjects");
        return map;
    }
}
