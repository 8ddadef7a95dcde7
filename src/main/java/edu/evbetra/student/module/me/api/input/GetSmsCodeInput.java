/*
 * Builds a get_reset_password_sms request for one username, and every instance sends user_type
 * student.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

/**
 * GetSmsCodeInput.java
 */
public class GetSmsCodeInput extends BaseInput {

    private final String action = "get_reset_password_sms";
    private final String user_type = "student";
    private final String username;

    public GetSmsCodeInput(String username) {
        this.username = username;
    }

    /**
     * This override declares Map<String, String> as its return type, where most inputs here
     * declare a raw Map.
     */
    @Override
    public Map<String, String> toMap() {
        return toMap(
            new String[]{"action", "user_type", "username"},
            new Object[]{action, user_type, username}
        );
    }
}
