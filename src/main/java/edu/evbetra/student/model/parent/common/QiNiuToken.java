/*
 * Holds a message, a return code and an upload token string, all public with no methods.
 */
package edu.evbetra.student.model.parent.common;

public class QiNiuToken {
    public String msg;
    public int retcode;
    public String uptoken;
}
