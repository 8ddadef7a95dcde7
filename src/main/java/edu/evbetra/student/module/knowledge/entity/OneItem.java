/*
 * Plain holder of an int t and two longs, i and taskid.
 */
package edu.evbetra.student.module.knowledge.entity;

public class OneItem {
    public int t;
    public long i;
    public long taskid;
}
