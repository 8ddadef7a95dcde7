/*
 * Device-token update request. toMap adds the updatedevice action and a fixed ostype of 0 to the
 * two fields set here.
 */
package edu.evbetra.main.model;

import java.util.HashMap;
import java.util.Map;

public class UpdateDeviceTokenInput {

    public String devicetoken;
    public String description;

    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "updatedevice");
        params.put("ostype", "0");
        params.put("devicetoken", devicetoken);
        params.put("description", description);
        return params;
    }
}
