package edu.evbetra.student.model.teacher;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改管理的课程
 */
public class ModifyLessonInput {
    public long id;
    public String name; //课程名字
    public String questions; //题目的 id {questionid-type,questionid-type,questionid-type,……}

    /**
     * name and questions are sent only when non-empty, so leaving one blank omits it rather than
     * clearing it. id is always sent.
     */
    public Map toMap() {
        Map params = new HashMap<>();
        params.put("action", "m_modify");
        params.put("id", String.valueOf(id));
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(questions)) {
            params.put("questions", questions);
        }
        return params;
    }

}
