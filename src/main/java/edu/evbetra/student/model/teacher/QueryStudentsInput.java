/*
 * Builds the student attribute query, packing the ids into one bracketed string.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询学生属性
 */
public class QueryStudentsInput {

    public List<String> ids;

    public Map toMap(){
        Map params = new HashMap<>();
        params.put("action", "studentdisattr");
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (String id : ids) {
            builder.append(id).append(",");
        }
        // A length above 1 means at least one id went in: ["3","7"] gives "[3,7," and then
        // "[3,7]", while an empty list gives "[]". A null list throws NullPointerException in the
        // loop above.
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.lastIndexOf(","));
        }
        builder.append("]");
        params.put("ids", builder.toString());
        return params;
    }
}
