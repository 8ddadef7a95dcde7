package edu.evbetra.student.model.teacher;

/**
 * 获取班级基本信息
 */
public class GroupStudentInfo {
    /**
     * Same shape as ClassStudentInfo but keyed by group_id; 0 means absent.
     */
    public long student_id; //学生id
    public long group_id; //分组id
}
