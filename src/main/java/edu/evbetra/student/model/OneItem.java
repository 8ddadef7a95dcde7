/*
 * Plain holder of a long task id plus two further numeric fields, with no behaviour.
 */
package edu.evbetra.student.model;

public class OneItem {
    public long taskid;
    public long i;
    public int t;
}
