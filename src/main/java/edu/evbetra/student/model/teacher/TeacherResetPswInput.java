/*
 * Builds the changeuserpassword request map. Both passwords are stored unchanged, and a null
 * password is stored as null.
 */
package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

public class TeacherResetPswInput {

    public String oldpassword;
    public String newpassword;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "changeuserpassword");
        map.put("oldpassword", oldpassword);
        map.put("newpassword", newpassword);
        return map;
    }

}
