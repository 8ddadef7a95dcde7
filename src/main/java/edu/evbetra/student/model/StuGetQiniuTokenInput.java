/*
 * Builds request parameters for an upload token, sending the "getuploadtoken" action and the given
 * resource_type.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class StuGetQiniuTokenInput {

  public String resource_type;
  public Map toMap() {
    Map map = new HashMap();
    map.put("action", "getuploadtoken");
    map.put("resource_type", resource_type);
    return map;
  }

}
