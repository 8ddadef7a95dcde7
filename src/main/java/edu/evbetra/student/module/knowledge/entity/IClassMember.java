/*
 * Gives a read-only view of a member with id, type, name, avatar and message. The constants ME,
 * TEACHER and STUDENT are 0, 1 and 2.
 */
package edu.evbetra.student.module.knowledge.entity;

public interface IClassMember {
    int ME = 0;
    int TEACHER = 1;
    int STUDENT = 2;

    long id();

    int type();

    String name();

    String avatar();

    String message();

}
