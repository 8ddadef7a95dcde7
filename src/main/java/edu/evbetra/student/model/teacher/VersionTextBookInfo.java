/*
 * Reply carrying grade, version and volume lists, each as rows of string values.
 */
package edu.evbetra.student.model.teacher;

import java.util.List;

public class VersionTextBookInfo {

    public int retcode;
    public List<List<String>> grade_list;
    public List<List<String>> version_list;
    public List<List<String>> vol_list;

}
