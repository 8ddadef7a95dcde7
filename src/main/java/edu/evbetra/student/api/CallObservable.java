/*
 * Wraps a Retrofit Call as an Observable. Each subscription runs its own copy of the call
 * synchronously on the subscribing thread, emits the Response and then completes. Disposing
 * cancels that copy, and a canceled call emits nothing more.
 */
package edu.evbetra.student.api;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import retrofit2.Call;
import retrofit2.Response;

final class CallObservable<T> extends Observable<Response<T>> {
    private final Call<T> call;

    CallObservable(Call<T> call) {
        this.call = call;
    }

    protected void subscribeActual(Observer<? super Response<T>> observer) {
        // A Retrofit Call can run only once, so each subscription executes a clone and the
        // original stays as a template.
        Call<T> call = this.call.clone();
        CallDisposable disposable = new CallDisposable(call);
        observer.onSubscribe(disposable);
        // Records that onComplete was reached, so an exception thrown by it is not also sent to
        // onError.
        boolean terminated = false;

        try {
            Response<T> response = call.execute();
            if (!call.isCanceled()) {
                observer.onNext(response);
            }

            if (!call.isCanceled()) {
                terminated = true;
                observer.onComplete();
            }
        } catch (Throwable error) {
            Exceptions.throwIfFatal(error);
            // The observer has already terminated and must not get onError, so the failure goes to
            // the global handler.
            if (terminated) {
                RxJavaPlugins.onError(error);
            } else if (!call.isCanceled()) {
                try {
                    observer.onError(error);
                } catch (Throwable inner) {
                    Exceptions.throwIfFatal(inner);
                    RxJavaPlugins.onError(new CompositeException(new Throwable[]{error, inner}));
                }
            }
        }

    }

    private static final class CallDisposable implements Disposable {
        private final Call<?> call;

        CallDisposable(Call<?> call) {
            this.call = call;
        }

        public void dispose() {
            this.call.cancel();
        }

        public boolean isDisposed() {
            return this.call.isCanceled();
        }
    }
}
