/*
 * Static-only helper for groups from RxJava groupBy.
 */
package edu.evbetra.student.utils.function;

import io.reactivex.Observable;
import io.reactivex.observables.GroupedObservable;

import java.util.List;

/**
 * 用于groupBy之后的分组函数
 */
public final class GroupingFunctions {

    private GroupingFunctions() {
    }

    /**
     * 把一个分组收集成一个列表。
     */
    public static <K, V> Observable<List<V>> toGroupList(GroupedObservable<K, V> group) {
        // toList emits one list only after the group completes, holding all its items in order.
        return group.toList().toObservable();
    }
}
