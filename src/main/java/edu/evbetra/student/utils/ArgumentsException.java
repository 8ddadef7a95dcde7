/*
 * Unchecked exception for bad arguments that only passes a message up to BaseRunTimeException.
 */
package edu.evbetra.student.utils;

// 参数异常
public class ArgumentsException extends BaseRunTimeException {
    public ArgumentsException(String message) {
        super(message);
    }
}
