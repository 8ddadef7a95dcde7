/*
 * Carries the school, grade and class ids and display names that the server returns after a class
 * change.
 */
package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

public class ChangeClassResponse extends BaseResponse {
    public int school_id;
    public int grade_id;
    public int class_id;
    public String schoolname;
    public String gradename;
    public String classname;
}
