/*
 * Carries an action plus the pid and cid numbers, and flattens them into a map whose values are
 * all strings.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class ParentDeleteChildInput {
  public String action;
  public long pid;
  public int cid;
  public Map  toMap() {
        Map map = new HashMap();
        map.put("action", action);
        // Both ids go through String.valueOf, so a cid of 7 is stored as "7".
        map.put("pid", String.valueOf(pid));
        map.put("cid", String.valueOf(cid));
        return map;
    }
}
