/*
 * Static-only helper. The private constructor prevents instances.
 */
package edu.evbetra.student.utils.function;

import java.util.Comparator;

/**
 * 按提取出的键比较的Comparator
 */
public final class ComparatorFactory {

    public interface KeySelector<T, U extends Comparable<? super U>> {
        U select(T t);
    }

    private ComparatorFactory() {
    }

    /**
     * 按键的自然顺序升序比较。
     */
    public static <T, U extends Comparable<? super U>> Comparator<T> comparing(final KeySelector<? super T, ? extends U> selector) {
        return new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // Keys are extracted anew on each compare. A null key from o1 throws
                // NullPointerException, while a null key from o2 goes to compareTo as is.
                return selector.select(o1).compareTo(selector.select(o2));
            }
        };
    }
}
