/*
 * Groups RQuestoin lists by string key, along with choice results and the spent time.
 */
package edu.evbetra.student.module.task.entity;

import java.util.List;
import java.util.Map;

public class HomeworkResult {

    public Map<String, List<RQuestoin>> universal;
    public List<Object> choice;
    public int spendTime;

}
