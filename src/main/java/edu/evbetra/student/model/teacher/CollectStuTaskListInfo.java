/*
 * Holds one page of a student's task list: a return code, a hasmore flag, a message and the
 * StudentTaskInfo list.
 */
package edu.evbetra.student.model.teacher;

import java.util.List;

/**
 * 搜集某个学生的全部任务列表
 */
public class CollectStuTaskListInfo {

    public int retcode;
    public boolean hasmore;
    public String msg;
    public List<StudentTaskInfo> retlist;

    @Override
    public String toString() {
        // Puts retlist first; a null list prints as "null".
        return "CollectStuTaskListInfo{" +
                "retlist=" + retlist +
                ", retcode=" + retcode +
                ", hasmore=" + hasmore +
                ", msg='" + msg + '\'' +
                '}';
    }
}
