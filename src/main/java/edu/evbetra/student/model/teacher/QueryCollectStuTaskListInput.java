/*
 * Builds the query for one student's tasks, paged by lastid, with optional flags to keep only
 * unfinished or only finished tasks.
 */
package edu.evbetra.student.model.teacher;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**搜集某个学生的全部任务列表*/
public class QueryCollectStuTaskListInput {
    public long suid; //学生id
    public int lastid;
    public String unfinishedonly; //可选 true 获取未完成的任务
    public String finishedonly;   //可选 true 获取已完成的任务

    public Map toMap(){
        Map params = new HashMap<>();
        params.put("action", "gettasksforonestudent");
        params.put("suid", String.valueOf(suid));
        // lastid is always sent, as "0" when unset.
        params.put("lastid", String.valueOf(lastid));
        // Any non-empty flag value is sent as given, so "false" would go out too.
        if (!TextUtils.isEmpty(unfinishedonly)) { //获取未完成任务
            params.put("unfinishedonly", unfinishedonly);
        }
        if (!TextUtils.isEmpty(finishedonly)) { //获取已完成任务
            params.put("finishedonly",finishedonly);
        }
        return params;
    }
}
