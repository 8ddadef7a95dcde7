/*
 * Declares a QuestionFragment subclass that adds no members or overrides.
 */
package edu.evbetra.student.module.task.ui;

public class TaskDetailFragment extends QuestionFragment {

}
