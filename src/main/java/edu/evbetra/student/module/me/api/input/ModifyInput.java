/*
 * Builds the modify request for a profile edit. The caller sets the public profile fields before
 * toMap runs.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

/**
 * ModifyInput.java
 * 修改接口
 */
public class ModifyInput extends BaseInput {
    public final String action;
    public String realname;
    public String gender;
    public Integer age;
    public String birth;
    public String email;
    public String address;
    public String desc;
    public String avatar_url;
    public String qq_number;
    public String wechat_number;
    public String student_phone;
    public String home_phone;
    public String parent_phone;

    public ModifyInput() {
        action = "modify";
    }

    @Override
    public Map toMap() {
        // The key array puts gender last, while the field list puts it second. Only positions
        // across the two arrays must match, so a new field needs its key and its value at the same
        // index.
        return toMap(new String[]{"action", "realname", "age", "birth", "email", "address", "desc", "avatar_url", "qq_number", "wechat_number",
            "student_phone", "home_phone", "parent_phone", "gender"},
            new Object[]{action, realname, age, birth, email, address, desc, avatar_url, qq_number, wechat_number,
                student_phone, home_phone, parent_phone, gender});
    }
}
