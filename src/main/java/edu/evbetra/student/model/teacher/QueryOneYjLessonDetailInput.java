/*
 * Builds the preview query for one lesson by its id, sent as text, "0" when unset.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

/**查看某个课程的详情*/
public class QueryOneYjLessonDetailInput {
    public long id;

    public Map toMap(){
        Map params = new HashMap<>();
        params.put("action","m_preview");
        params.put("id",String.valueOf(id));
        return params;
    }
}
