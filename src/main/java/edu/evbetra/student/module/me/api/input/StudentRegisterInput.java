/*
 * Builds the submit request for a new student account from the caller's name, passwords, phone,
 * SMS code and device token.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

/**
 * StudentRegisterInput.java
 */
public class StudentRegisterInput extends BaseInput {
    public String realname;
    public String password;
    public String passwordConfirm;
    public String phonenumber;
    public String smscode;
    /**
     * ostype is private and fixed at "0", so every registration sends the same OS type.
     */
    private String ostype = "0";
    public String devicetoken;
    private final String action = "submit";

    @Override
    public Map toMap() {
        // passwordConfirm is sent alongside password, and nothing here compares the two.
        return toMap(
            new String[]{"realname", "password", "passwordConfirm", "phonenumber", "smscode", "ostype", "devicetoken", "action"},
            new Object[]{realname, password, passwordConfirm, phonenumber, smscode, ostype, devicetoken, action}
        );
    }
}
