/*
 * Serializable holder of one tag's ids and display names. All ids are ints except textbookunitid,
 * which is a string. sgttag_string carries a list of strings.
 */
package edu.evbetra.student.module.main.entity;

import java.io.Serializable;
import java.util.List;

public class Sgttaglist implements Serializable{
    public int id;    //tag ID
    public int subjectid;    //科目id
    public int textbookverid;    //教材版本id
    public int textbookvolid;    //教材册别id
    public int textbookid;    //教材id
    public int gradeid;    //年级id
    public String textbookunitid;    //教材单元
    public int show_flag;
    public List<String> sgttag_string;
    public String ver_name;
    public String grade_name;
    public String vol_name;
}
