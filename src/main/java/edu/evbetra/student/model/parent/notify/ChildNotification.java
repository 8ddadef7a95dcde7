/*
 * Holds one child notification as public fields with no methods; callers read and write them
 * directly.
 */
package edu.evbetra.student.model.parent.notify;

/**
 * 子女通知
 */
public class ChildNotification {
    public long id;
    public String type; //通知类型
    public long cid;
    public long rid;
    public long taskid;
    public int tasktype; //1 作业 2课程
    public int finished;
}
