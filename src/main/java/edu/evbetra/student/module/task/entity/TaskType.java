/*
 * Integer codes for the seven task kinds, numbered 1 to 7.
 */
package edu.evbetra.student.module.task.entity;

public @interface TaskType {
    int NORMAL = 1;
    int LESSON = 2;
    int TOPIC = 3;
    int FOLLOW = 4;
    int READ = 5;
    int PREVIEW = 6;
    int IN_CLASS = 7;
}
