/*
 * Compares a student answer with the right one and reports a count that RuleFactory sorts rules
 * by.
 */
package edu.evbetra.student.model.homework;

import android.support.annotation.NonNull;

public interface Rule extends Comparable<Rule>{
    boolean equals(@NonNull String srcAnswer, @NonNull String rightAnswer);
    int getInvokeTimes();
}
