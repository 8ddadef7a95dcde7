/*
 * Plain holder for one phone white-list entry that comes with a student's login.
 */
package edu.evbetra.main.model;

public class PhoneWhite {

    // 姓名
    public String name;
    // 号码
    public String number;
    // 与学生关系
    public String relation;
}
