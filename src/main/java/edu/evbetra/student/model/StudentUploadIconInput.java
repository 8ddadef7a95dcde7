/*
 * Builds avatar-change parameters: the "chavatar" action and the image url as given.
 */
package edu.evbetra.student.model;

import java.util.HashMap;
import java.util.Map;

public class StudentUploadIconInput {

  public String url ;

  public Map toMap(){
    Map map = new HashMap();
    map.put("action","chavatar");
    map.put("url",url);
    return  map;
  }
}
