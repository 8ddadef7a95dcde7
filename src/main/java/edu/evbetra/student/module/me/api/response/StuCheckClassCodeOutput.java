/*
 * Carries the school, grade and class names returned when a class code is checked. It is
 * Serializable, so it can go through Java serialization as one object.
 */
package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.io.Serializable;

/**
 * {"retcode":"0","data":{"gradename":"高中","classname":"整个配置500"},"msg":"success"}
 */
public class StuCheckClassCodeOutput extends BaseResponse  implements Serializable  {

    /**
     * gradename : 高中
     * classname : 整个配置500
     */

    public String gradename;
    public String classname;
    public String schoolname;
}
