/*
 * Builds the checkstudent request with a phone number and an invite code.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册前检查学生手机号和邀请码
 */
public class StudentCheckForRegisterInput  extends BaseInput{

    public String invitecode;
    public String phonenumber;

    @Override
    public Map toMap() {

        // Both values are put even when null, so the map always has three entries.
        Map<String, String> params = new HashMap<>();
        params.put("action", "checkstudent");
        params.put("phonenumber", phonenumber);
        params.put("invitecode", invitecode);
        return params;
    }
}
