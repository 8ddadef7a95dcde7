/*
 * Builds password-change parameters: the "changeuserpassword" action, with the old and new
 * passwords passed through as set.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class StudentResetPswInput {

  public String oldpassword;
  public String newpassword;

  public Map toMap(){
    Map map = new HashMap();

    map.put("action","changeuserpassword");
    map.put("oldpassword",oldpassword);
    map.put("newpassword",newpassword);
    return map;
  }
}
