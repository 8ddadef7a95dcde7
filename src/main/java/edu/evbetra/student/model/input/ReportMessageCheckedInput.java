/*
 * Builds the setonenoticenotified request for one message, sending its int id as a string.
 */
package edu.evbetra.student.model.input;

import java.util.HashMap;
import java.util.Map;

public class ReportMessageCheckedInput {
    public int id; //the message id

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "setonenoticenotified");
        map.put("id", String.valueOf(id));
        return map;
    }
}
