/*
 * Copies a description and an images string into a new map under keys of the same names.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class UpLoadFeedImageInput {
    public String description;
    public String images;
    public Map toMap() {
        Map map = new HashMap();
        map.put("description", description);
        map.put("images", images);
        return map;
    }
}
