/*
 * Extends the IClassMember view with a subject name and subject id.
 */
package edu.evbetra.student.module.knowledge.entity;

public interface ITeacher extends IClassMember {

    String subjectName();

    int subjectId();

}
