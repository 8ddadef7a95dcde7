/*
 * Holds old and new password values and builds a map for the "changeuserpassword" action from
 * them.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class ParentResetPswInput {
    public String oldpassword;
    public String newpassword;

    public Map toMap() {
        Map map = new HashMap();
        // The action is a fixed literal rather than a field, so callers set only the two
        // passwords.
        map.put("action", "changeuserpassword");
        map.put("oldpassword", oldpassword);
        map.put("newpassword", newpassword);
        return map;
    }
}
