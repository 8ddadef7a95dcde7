/*
 * Builds the pre-registration check parameters, sending the "checkstudent" action with the phone
 * number and invite code exactly as set, null included.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class StudentCheckForRegisterInput {
  public String phonenumber ;
  public String invitecode ;

  public Map toMap() {
    Map map = new HashMap();
    map.put("action", "checkstudent");
    map.put("phonenumber", phonenumber);
    map.put("invitecode", invitecode);
    return map;
  }
}
