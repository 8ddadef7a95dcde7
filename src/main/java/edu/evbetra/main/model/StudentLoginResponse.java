/*
 * Fields of a student's login reply: status and message, the session id, profile and school
 * details, and nested subject info, notification settings, phone and app white lists and question
 * types. It holds data only and has no logic.
 */
package edu.evbetra.main.model;

import edu.evbetra.student.model.SubjectInfo;

import java.util.List;

public class StudentLoginResponse {


    public int retcode;
    public String msg;
    public int is_pad_root;
    public int age;
    public long coins;
    public String email;
    public String sessionid;
    public String username;
    public String realname;
    public String address;
    public String desktop;
    public String avatar_url;
    public String desc;
    public String gender;
    public String phonenumber;
    public String schoolname;
    public String schooldistrictname;
    public String schoolprovincename;
    public String schoolcityname;
    public String schooltypename;
    public int schooltypeid;
    public int classid;
    public String classname;
    public int gradeid;
    public String gradename;
    public String invitecode;
    public int schoolid;
    public String birth;


    public SubjectInfo subjectInfo;
    public ParentsLoginResponse.NotifySetting notify_setting;
    public List<PhoneWhite> phone_white_list;
    public List<AppWhite> app_white_list;
    /**
     * Question types that QestionType's name lookup and sorting methods work on.
     */
    public QestionType questionType;
}
