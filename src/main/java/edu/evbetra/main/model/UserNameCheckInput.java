/*
 * Username-existence check request. action defaults to checkuserexist, and toMap sends it together
 * with the username.
 */
package edu.evbetra.main.model;

import java.util.HashMap;
import java.util.Map;

public class UserNameCheckInput {
    public String action = "checkuserexist";
    public String username;

    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("username", username);
        return params;
    }
}
