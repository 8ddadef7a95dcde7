/*
 * Builds answer-submission parameters. The action, taskid and summary are always sent, and submit
 * is fixed to "true". Exam and lesson ids and results are added only when they are set.
 */
package edu.evbetra.student.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class StudentAnswerInput {

    public String action ;
    public long   examid ;
    public long   lessonid ;
    public long   taskid ;
    public String examresult ;
    public String lessonresult ;
    public String summary ;


    public Map toMap() {
        HashMap map = new HashMap();
        map.put("action", action);
        // Zero ids are left out, so with examid 0 and lessonid 12 only lessonid "12" is sent.
        if (0 != examid) map.put("examid", String.valueOf(examid));
        if (0 != lessonid) map.put("lessonid", String.valueOf(lessonid));
        map.put("taskid", String.valueOf(taskid));
        // TextUtils.isEmpty treats both null and "" as empty, so either one leaves the result key
        // out.
        if (!TextUtils.isEmpty(examresult)) map.put("examresult",examresult);
        if (!TextUtils.isEmpty(lessonresult)) map.put("lessonresult",lessonresult);
        map.put("submit", "true");
        map.put("summary", summary);
        return map;
    }
}
