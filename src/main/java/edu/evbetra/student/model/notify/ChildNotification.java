/*
 * Field holder for a child notification: task, subject and student ids plus a finished value and a
 * type string, with no behaviour of its own.
 */
package edu.evbetra.student.model.notify;

public class ChildNotification {

    public long id;
    public int finished;
    public long taskid;
    public int tasktype;
    public long subjectid;
    public String type;
    public long rid;
    public long cid;
    public long tasktrackid;
    public long studentuid;
}
