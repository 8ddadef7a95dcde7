/*
 * Copies three text values, target, sign and stype, unchanged into a new map under keys of the
 * same names.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class SmscodeInput {
    public String target;
    public String sign;
    public String stype;
    public Map toMap() {
        Map map = new HashMap();
        map.put("target", target);
        map.put("sign", sign);
        map.put("stype", stype);
        return map;
    }
}
