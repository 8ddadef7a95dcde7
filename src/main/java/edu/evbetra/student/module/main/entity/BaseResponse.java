/*
 * Carries the msg and retcode fields shared by response classes. Subclasses such as PaymentResult
 * and StatusCode add their own fields.
 */
package edu.evbetra.student.module.main.entity;

/**
 * 接口返回基类
 */

public class BaseResponse {
    public String msg;
    public int retcode;

    public String getMsg() {
        return msg;
    }

    public int getRetcode() {
        return retcode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }
}
