/*
 * Plain holder of a name, a number and a relation string.
 */
package edu.evbetra.student.module.main.entity;

public class PhoneWhite {
    public String name;
    public String number;
    public String relation;
}
