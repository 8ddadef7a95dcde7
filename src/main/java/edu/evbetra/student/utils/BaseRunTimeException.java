/*
 * Shared unchecked base exception that passes its message to RuntimeException.
 */
package edu.evbetra.student.utils;

public class BaseRunTimeException extends RuntimeException {
    public BaseRunTimeException(String message) {
        super(message);
    }
}
