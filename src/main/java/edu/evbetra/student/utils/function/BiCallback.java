/*
 * Takes two values together and returns nothing.
 */
package edu.evbetra.student.utils.function;

/**
 * 双参数回调
 */
public interface BiCallback<T, U> {
    void call(T t, U u);
}
