/*
 * Builds a fixed map whose only entry is action "list"; there are no fields to vary it.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class FetchBookInfoInput extends BaseInput{

    public Map toMap(){
        Map map = new HashMap();
        map.put("action", "list");
        return map;
    }
}
