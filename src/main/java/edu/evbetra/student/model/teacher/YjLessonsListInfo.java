/*
 * Reply to a lesson search, with a return code, a message and rows of string values.
 */
package edu.evbetra.student.model.teacher;

import java.util.List;

public class YjLessonsListInfo {

    public int retcode;
    public String msg;
    public List<List<String>> retlist;

}
