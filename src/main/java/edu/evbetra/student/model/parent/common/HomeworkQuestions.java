/*
 * Pairs the choice and blank-fill question sets, each with its own list and return code, under one
 * serializable object.
 */
package edu.evbetra.student.model.parent.common;

import java.io.Serializable;

public class HomeworkQuestions  implements Serializable {
    private ChoiceQuestions choice;

    public ChoiceQuestions getChoice() {
        return choice;
    }

    public void setChoice(ChoiceQuestions choice) {
        this.choice = choice;
    }

    /**
     * Kept separately from choice, so either set may be null while the other is filled.
     */
    private BlankFills blankfill;

    public BlankFills getBlankfill() {
        return blankfill;
    }

    public void setBlankfill(BlankFills blankfill) {
        this.blankfill = blankfill;
    }
}
