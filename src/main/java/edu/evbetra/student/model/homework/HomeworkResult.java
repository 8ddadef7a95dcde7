/*
 * Data holder for results: string-keyed question lists, choices, spent time.
 */
package edu.evbetra.student.model.homework;

import java.util.List;
import java.util.Map;

public class HomeworkResult {
    public Map<String, List<RQuestoin>> universal;
    public List<Object> choice;
    public int spendTime;
}
