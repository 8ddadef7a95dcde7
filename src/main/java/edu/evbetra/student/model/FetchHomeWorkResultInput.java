/*
 * Builds the request for the answer feedback of one completed homework track.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取做完作业后的答案反馈
 */
public class FetchHomeWorkResultInput {
    public long tasktrackid;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "m_viewresult");
        // tasktrackid is sent even when it is zero.
        map.put("tasktrackid", String.valueOf(tasktrackid));
        return map;
    }
}
