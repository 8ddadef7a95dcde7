/*
 * Fields in an annotation type are implicitly public static final, so these are three named int
 * codes.
 */
package edu.evbetra.student.model.parent.membership;

public @interface MemberStatus {
    int OPEN = 1;
    int CLOSE = 2;
    int WAIT = 3;
}
