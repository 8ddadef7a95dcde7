package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

public class StudentRegisterInfo extends BaseResponse {


    /**
     * username : null
     * age : 6
     * coins : 0
     * schoolcityname : 南京市
     * avatar_url : null
     * gradeid : 3
     * schooltypeid : 2
     * gradename : 初二
     * desc : 初中
     * classid : 21
     * schooldistrictname : 建邺区
     * schoolid : 19
     * schoolprovincename : 江苏省
     * classname : 初二
     * schooltypename : 培训机构
     */
    public String realname;
    /**
     * phonenumber, email, sessionid and several others are absent from the sample. They stay null
     * when not sent.
     */
    public String phonenumber;
    public String email;
    public int age;
    public int gradeid;
    public int classid;
    public int schoolid;
    public String schoolname;
    public String gradename;
    public String desc;
    public String classname;
    /**
     * A long, unlike the int coin fields in CheckInOutput.
     */
    public long coins;
    public int schooltypeid;
    public String invitecode;
    public String schooltypename;
    public String schoolcityname;
    public String address;
    public String schoolprovincename;
    public String sessionid;
    public String username;
    public String schooldistrictname;
    public String avatar_url;
    public String birth;

}
