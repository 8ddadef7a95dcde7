/*
 * Builds the same homepage task action as the recent-homework input, but without the api
 * parameter.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class StuFetchTodayHomeWorkInput {

  public Map toMap() {
    Map map = new HashMap();
    map.put("action", "m_gettaskhomepagedata");
    return map;
  }
}
