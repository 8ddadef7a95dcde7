/*
 * Builds the send_register_sms_vcode request for the phone number the caller sets.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

/**
 * SendRegisterSmsVcodeInput.java
 */
public class SendRegisterSmsVcodeInput extends BaseInput {

    public final String action;
    public String phone;

    /**
     * action is final and assigned only here, so every instance carries the same action name.
     */
    public SendRegisterSmsVcodeInput() {
        this.action = "send_register_sms_vcode";
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "phone"}, new Object[]{action, phone});
    }
}
