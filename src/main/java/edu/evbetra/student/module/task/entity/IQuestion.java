/*
 * Common read-only view shared by ChoiceResult, QuestionItem and the Question hierarchy.
 */
package edu.evbetra.student.module.task.entity;

public interface IQuestion {
    String getContent();

    String getExplanation();

    long getId();

    int getLevel();

    int getSubjectId();

    String getType();

    String getVideourl();
}
