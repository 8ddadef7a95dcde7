/*
 * Collects the name, relation, phone, password, code and device token for a registration, together
 * with the numeric cid and ostype, and flattens all eight into one map of string values.
 */
package edu.evbetra.student.model.parent;

import java.util.HashMap;
import java.util.Map;

public class RegisterInput {
    public String name;
    public String relation;
    public String phone;
    public int cid;
    public String password;
    public String code;
    public int ostype;
    public String devicetoken;
    public Map toMap() {
        Map map = new HashMap();
        map.put("name", name);
        map.put("relation", relation);
        map.put("phone", phone);
        // Numeric fields become decimal text here and at ostype, so an unset int gives "0".
        map.put("cid", String.valueOf(cid));
        map.put("password", password);
        map.put("code", code);
        map.put("ostype", String.valueOf(ostype));
        // An unset devicetoken is stored as a null value, which HashMap permits.
        map.put("devicetoken", devicetoken);
        return map;
    }
}
