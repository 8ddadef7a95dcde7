/*
 * Flat holder for the registration reply and profile: return code and message, session id, account
 * and contact fields, school location and type names, grade, class and school ids, birth, age and
 * coins as a long.
 */
package edu.evbetra.student.model;

public class StudentRegisterInfo {

    public String invitecode;
    public String schoolprovincename;
    public String phonenumber;
    public String schoolcityname;
    public String realname;
    public String sessionid;
    public String gradename;
    public String schooldistrictname;
    public int    gradeid;
    public String msg;
    public int    schooltypeid;
    public String schoolname;
    public int    age;
    public String avatar_url;
    public String schooltypename;
    public String email;
    public String classname;
    public int    classid;
    public String desc;
    public String username;
    public String address;
    public int    retcode;
    public String birth;

    public int     schoolid;

    public long     coins ;
}
