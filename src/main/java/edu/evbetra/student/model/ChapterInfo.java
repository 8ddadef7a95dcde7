/*
 * Holds a list of tag strings plus version, volume and grade names, with no behaviour.
 */
package edu.evbetra.student.model;

import java.util.List;

public class ChapterInfo {
    public List<String> sgttag_string;
    public String ver_name;
    public String vol_name;
    public String grade_name;
}
