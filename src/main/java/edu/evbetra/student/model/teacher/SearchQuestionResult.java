/*
 * Reply to a question search, made up of a return code, a message and rows of string values.
 */
package edu.evbetra.student.model.teacher;

import java.util.List;

public class SearchQuestionResult{

    public int retcode;
    public String msg;
    public List<List<String>> retlist;

}
