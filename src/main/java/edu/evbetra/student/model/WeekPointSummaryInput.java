/*
 * Builds the fixed "getwkpsummary" action map; the class has no fields.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class WeekPointSummaryInput {

  public Map toMap() {
    Map map = new HashMap();
    map.put("action", "getwkpsummary");
    return map;
  }
}
