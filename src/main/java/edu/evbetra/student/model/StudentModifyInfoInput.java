/*
 * Builds profile-edit parameters: the "modify" action with a type and value pair passed through
 * unchanged.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class StudentModifyInfoInput {

  public String type;
  public String value;

  public Map toMap(){
    Map map =new HashMap();
    map.put("action", "modify");
    map.put("type", type);
    map.put("value", value);
    return map;
  }
}
