/*
 * Response to a class-code check, giving the school, class and grade names. It is Serializable, so
 * it can be passed on as a whole.
 */
package edu.evbetra.student.model.output;

import edu.evbetra.main.model.BaseResponse;

import java.io.Serializable;

/**
 * 检查班级码是否正确
 *
 */
public class StuCheckClassCodeOutput extends BaseResponse implements Serializable {

    public String schoolname;
    public String classname;
    public String gradename;

}
