package edu.evbetra.main.model;

import edu.evbetra.student.module.main.entity.NotifySetting;

/**
 * Login result for a teacher. Notification settings use the NotifySetting type of the student's
 * login. School details come as a nested object, with classes kept as a single string.
 */
public class TeacherLoginResponse {
    public int retcode;
    public String msg;
    public String sessionid;
    public int age;
    public long coins;
    public String email;
    public String name;
    public String address;
    public String avatar;
    public String birth;
    public String phone;
    public NotifySetting notify_setting;

    // 学校信息
    public SchoolInfo school;

    public static class SchoolInfo {
        // 学校ID
        public int schoolid;
        // 学校名称
        public String name;
        // 学校所在地区
        public String district;
        // 省份
        public String province;
        // 城市
        public String city;
        // 学校类型
        public String typename;
        // 学校类型ID
        public int typeid;
        // 班级信息
        public String classes;
    }
}
