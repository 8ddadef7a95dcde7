/*
 * A comparable rule with an invoke count and a two-string equality test.
 */
package edu.evbetra.student.module.task.entity;

import android.support.annotation.NonNull;

public interface Rule extends Comparable<Rule> {
    int getInvokeTimes();

    boolean equals(@NonNull String a, @NonNull String b);
}
