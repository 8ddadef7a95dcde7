package edu.evbetra.library.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Query of the version check. role goes into the path; the other values are sent as parameters.
 */
public class UpdateInput {
    public String role;
    public int ostype;
    public String version;
    public int type;

    public UpdateInput(String role, int ostype, String version, int type) {
        this.role = role;
        this.ostype = ostype;
        this.version = version;
        this.type = type;
    }

    public Map<String, String> toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("ostype", String.valueOf(ostype));
        params.put("version", version);
        params.put("type", String.valueOf(type));
        return params;
    }
}
