/*
 * Builds purchase parameters: the "purchase" action, with productid and ppi converted to decimal
 * strings, so productid 3 is sent as "3".
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class StudentBuyProductInput {

  public int productid;

  public int ppi;

  public Map toMap() {
    Map map = new HashMap();
    map.put("action", "purchase");
    map.put("productid", String.valueOf(productid));
    map.put("ppi", String.valueOf(ppi));
    return map;
  }
}
