/*
 * Builds trial parameters: the "trial" action and productid as a decimal string.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class StudentFreeUseMemberInput {

  public int productid;

  public Map toMap() {
    Map map = new HashMap();
    map.put("action", "trial");
    map.put("productid", String.valueOf(productid));
    return map;
  }
}
