/*
 * One volume, given as an integer id and a name.
 */
package edu.evbetra.student.model.teacher;

public class VolumeInfo {

    public int vol_id;
    public String vol_name;

}
