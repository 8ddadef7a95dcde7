/*
 * Response model carrying a list of MemberItemInfo entries alongside the msg and retcode it
 * inherits from BaseResponse; its overrides only read and write those inherited fields.
 */
package edu.evbetra.student.module.me.entity;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class ChildMemberInfo extends BaseResponse
{
    /**
     * Stays null until setData is called.
     */
    private List<MemberItemInfo> data;

    public List<MemberItemInfo> getData()
    {
        return data;
    }

    @Override
    public String getMsg()
    {
        return msg;
    }

    @Override
    public int getRetcode()
    {
        return retcode;
    }

    public void setData(List<MemberItemInfo> data)
    {
        this.data = data;
    }

    @Override
    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    @Override
    public void setRetcode(int retcode)
    {
        this.retcode = retcode;
    }
}
