/*
 * Holds grade, volume and version names with a list of tag strings.
 */
package edu.evbetra.student.module.knowledge.entity;

import java.util.List;

public class ChapterInfo {
    public String grade_name;
    public String vol_name;
    public List<String> sgttag_string;
    public String ver_name;
}
