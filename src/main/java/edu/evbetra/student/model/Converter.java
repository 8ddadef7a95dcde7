package edu.evbetra.student.model;

/**
 * @param <T> Entity Type
 */
public interface Converter<T> {
    /**
     * Takes any number of sources; each implementation decides which ones it reads.
     */
    T convert(Object... olds);
}
