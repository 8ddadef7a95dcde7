/*
 * Plain data holder of public id and type fields with no behavior. Ids are longs, while finished
 * and tasktype are ints.
 */
package edu.evbetra.student.module.main.entity;

public class ChildNotification {

    public long cid;
    public int finished;
    public long id;
    public long rid;
    public long studentuid;
    public long subjectid;
    public long taskid;
    public long tasktrackid;
    public int tasktype;
    public String type;
}
