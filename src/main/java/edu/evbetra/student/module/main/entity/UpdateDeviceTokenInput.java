/*
 * Turns a device token and its description into the parameter map for the updatedevice request,
 * with ostype fixed to "0" and both fields put in as given, even when null.
 */
package edu.evbetra.student.module.main.entity;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class UpdateDeviceTokenInput extends BaseInput {

    public String devicetoken;
    public String description;

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "updatedevice");
        map.put("ostype", "0");
        map.put("devicetoken", devicetoken);
        map.put("description", description);
        return map;
    }
}
