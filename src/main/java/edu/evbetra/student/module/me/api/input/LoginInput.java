/*
 * Builds the login request map from the credentials, OS type and device token, and adds a device
 * description read from the Android Build class.
 */
package edu.evbetra.student.module.me.api.input;

import android.os.Build;
import android.text.TextUtils;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

/**
 * LoginInput.java
 * 登录
 */
public class LoginInput extends BaseInput {
    public String username;
    public String password;
    public int ostype;
    public String devicetoken;

    /**
     * 非空时才会提交
     */
    public String pad_token;

    @Override
    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // ostype is a primitive int, so it is always sent, as "0" if it was never set.
        params.put("ostype", String.valueOf(ostype));
        params.put("devicetoken", devicetoken);
        // Joins the model and the OS release with a hyphen; for example, model X with release 10
        // gives X-10.
        params.put("description", Build.MODEL + "-" + Build.VERSION.RELEASE);
        // TextUtils.isEmpty is true for both null and zero length, so either case leaves the key
        // out.
        if (!TextUtils.isEmpty(pad_token)) {
            params.put("pad_token", pad_token);
        }
        return params;
    }
}
