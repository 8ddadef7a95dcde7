package edu.evbetra.student.model;

/**
 * 新的消息类型
 */
public @interface NotificationType {
    //老师推送作业
    String NEW_TASK = "newtask";
    //家长催促做作业
    String HASTEN_TASK = "hastentask";
    //家长催促批改作业
    String HASTEN_CORRECT = "hasten_correct";
}
