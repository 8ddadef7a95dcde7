/*
 * Holds a title with option strings and correct-answer strings as lists.
 */
package edu.evbetra.student.module.main.entity;

import java.util.List;

public class SubContent {
    public String title;
    public List<String> opts;
    public List<String> correct;
}
