/*
 * Holds a title and a content string, with no logic.
 */
package edu.evbetra.student.model;

public class Knowledge {
    public String title;
    public String content;
}
