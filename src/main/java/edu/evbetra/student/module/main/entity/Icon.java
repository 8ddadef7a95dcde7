/*
 * Plain holder of four string fields, read and written directly.
 */
package edu.evbetra.student.module.main.entity;

public class Icon {

    public String icon;
    public String icon_unset;
    public String yj_member;
    public String yj_zt;
}
