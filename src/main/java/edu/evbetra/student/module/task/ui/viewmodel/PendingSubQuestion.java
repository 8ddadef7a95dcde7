/*
 * A single shared holder for the sub-question to open and its index.
 * DoingHomeworkViewModel.openSubQuestion fills it and emits it through its LiveData; each call
 * overwrites the previous values, so readers see only the latest pair.
 */
package edu.evbetra.student.module.task.ui.viewmodel;

import edu.evbetra.student.module.task.entity.SubQuestion;

public class PendingSubQuestion {

    private static PendingSubQuestion instance = new PendingSubQuestion();

    public static PendingSubQuestion getInstance() {
        return instance;
    }

    private SubQuestion subQuestion;
    private int index;

    public SubQuestion getSubQuestion() {
        return subQuestion;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSubQuestion(SubQuestion subQuestion) {
        this.subQuestion = subQuestion;
    }

    public int getIndex() {
        return index;
    }
}
