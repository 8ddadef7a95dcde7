/*
 * One textbook version, given as an integer id and a name.
 */
package edu.evbetra.student.model.teacher;

public class VersionInfo {

    public int version_id;
    public String version_name;

}
