/*
 * Builds registration parameters. The "submit" action and each account field are sent as set, and
 * ostype goes as a decimal string. Description is added only when it is non-empty.
 */
package edu.evbetra.student.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class StudentRegisterInput {

    public String code;
    public String username;
    public String realname;
    public String phonenumber;
    public String password;
    public String passwordConfirm;
    public String smscode;
    public String description;
    public String devicetoken;

    public int    ostype;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "submit");
        map.put("code", code);
        map.put("username", username);
        map.put("realname", realname);
        map.put("phonenumber", phonenumber);
        map.put("password", password);
        map.put("passwordConfirm", passwordConfirm);
        map.put("smscode", smscode);
        map.put("ostype", String.valueOf(ostype));
        map.put("devicetoken", devicetoken);
        // TextUtils.isEmpty treats both null and "" as empty, so either one leaves the description
        // key out entirely.
        if (!TextUtils.isEmpty(description)) map.put("description", description);
        return map;
    }
}
