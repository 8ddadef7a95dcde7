/*
 * Plain holder for one student answer record. It has no logic, and the short field names are kept
 * as they stand.
 */
package edu.evbetra.student.module.task.entity;

import java.util.List;

public class StudentAnswer {

    public int tcs;
    public List<String> s;
    public List<Boolean> r;
    public double c;
    public Object writeprocess;

}
