/*
 * Builds request parameters that check a class code, sending the "checkcode" action with the code
 * as given.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class StuCheckClassCodeInput {

  public String code;


  public Map toMap() {
    Map map = new HashMap();
    map.put("action", "checkcode");
    map.put("code", code);
    return map;
  }
}
