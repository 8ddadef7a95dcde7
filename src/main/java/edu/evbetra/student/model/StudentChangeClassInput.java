/*
 * Builds parameters for moving the student to another class: the "changemyclass" action and the
 * invitecode as given.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class StudentChangeClassInput {

  public String invitecode;

  public Map toMap(){
    Map map = new HashMap();
    map.put("action", "changemyclass");
    map.put("invitecode", invitecode);
    return map;
  }
}
