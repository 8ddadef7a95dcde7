/*
 * Builds the add_feedback request map. images is a single string, so any set of images has to be
 * packed into that one value before toMap is called.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

public class UpLoadFeedBackImgInput {

    public String description;
    public String images;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "add_feedback");
        map.put("description", description);
        map.put("images", images);
        return map;
    }
}
