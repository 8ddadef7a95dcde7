/*
 * Holds three text values for a code check and copies each one, unchanged, into a new map under a
 * key of the same name.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class CheckSmsInput {
    public String target;
    public String code;
    public String stype;

    /**
     * Each call builds a fresh map, so changing the returned map leaves this object alone.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("target", target);
        map.put("code", code);
        map.put("stype", stype);
        return map;
    }
}
