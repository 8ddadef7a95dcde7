package edu.evbetra.student.model.teacher;

/**
 * 获取班级基本信息
 */
public class ClassStudentInfo {
    /**
     * Both ids are long; 0 means the key was absent.
     */
    public long student_id; //学生id
    public long class_id; //班级id
}
