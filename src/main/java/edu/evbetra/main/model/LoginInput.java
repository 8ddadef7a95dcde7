/*
 * Login request whose fields toMap turns into the string parameters sent to the server.
 */
package edu.evbetra.main.model;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录请求
 */
public class LoginInput {

    public String devicetoken;
    public int ostype;
    public String password;
    public String pad_token;
    public String username;

    /**
     * ostype becomes a string and description is built from the device model and OS release, so
     * model X on release 9 gives X-9. pad_token is added only when it is non-empty.
     */
    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("ostype", String.valueOf(ostype));
        params.put("devicetoken", devicetoken);
        params.put("description", Build.MODEL + "-" + Build.VERSION.RELEASE);
        if (!TextUtils.isEmpty(pad_token)) {
            params.put("pad_token", pad_token);
        }
        return params;
    }
}
