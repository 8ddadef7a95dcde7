/*
 * Holds rows of untyped values, each row an ArrayList of Object.
 */
package edu.evbetra.student.model.homework;

import java.util.ArrayList;
import java.util.List;

public class QuestionList {
    public List<ArrayList<Object>> questionlist;
}
