/*
 * Single-method interface turning any number of arguments into one T.
 */
package edu.evbetra.student.module.main.entity;

public interface Converter<T> {
    T convert(Object... args);
}
