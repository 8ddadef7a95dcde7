/*
 * Raw-typed adapter that casts each value to StatusCode before passing it to the wrapped callback;
 * a value of any other type throws ClassCastException.
 */
package edu.evbetra.student.utils;

import edu.evbetra.student.module.main.entity.StatusCode;
import edu.evbetra.student.utils.function.Callback;

final class StatusCodeCallback implements Callback {
    private final Callback callback;

    private StatusCodeCallback(Callback callback) {
        this.callback = callback;
    }

    static Callback wrap(Callback callback) {
        return new StatusCodeCallback(callback);
    }

    @Override
    public void accept(Object o) {
        callback.accept((StatusCode) o);
    }
}
