/*
 * Serializable wrapper around an ArrayList of question items.
 */
package edu.evbetra.student.model;

import edu.evbetra.student.model.homework.QuestionItem;

import java.io.Serializable;
import java.util.ArrayList;

public class Questions implements Serializable {
    public ArrayList<QuestionItem> questionlist;
}
