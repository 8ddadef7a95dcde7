/*
 * Turns a stream of Retrofit Response objects into a stream of their bodies. A successful response
 * emits its body, and any other response becomes an HttpException sent to onError. After such an
 * error the observer drops the upstream onComplete and sends any later upstream error to
 * RxJavaPlugins, so downstream gets only one terminal event.
 */
package edu.evbetra.student.api;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import retrofit2.Response;
import retrofit2.adapter.rxjava2.HttpException;

final class BodyObservable<T> extends Observable<T> {
    private final Observable<Response<T>> upstream;

    BodyObservable(Observable<Response<T>> upstream) {
        this.upstream = upstream;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        // Each subscriber gets its own BodyObserver, so hadError is never shared between
        // subscriptions.
        this.upstream.subscribe(new BodyObservable.BodyObserver(observer));
    }

    private static class BodyObserver<R> implements Observer<Response<R>> {
        private final Observer<? super R> downstream;
        /**
         * Set when a non-successful response has been reported as an error; it blocks the terminal
         * events that follow.
         */
        private boolean hadError;

        BodyObserver(Observer<? super R> observer) {
            this.downstream = observer;
        }

        public void onSubscribe(Disposable disposable) {
            this.downstream.onSubscribe(disposable);
        }

        public void onNext(Response<R> response) {
            // isSuccessful is true for status codes 200 to 299, so a 404 or 500 takes the error
            // branch.
            if (response.isSuccessful()) {
                this.downstream.onNext(response.body());
            } else {
                this.hadError = true;
                HttpException e = new HttpException(response);

                try {
                    this.downstream.onError(e);
                } catch (Throwable inner) {
                    // If downstream's onError throws something non-fatal, the error can no longer
                    // be delivered, so it is merged with the HTTP error and sent to the global
                    // handler.
                    Exceptions.throwIfFatal(inner);
                    RxJavaPlugins.onError(new CompositeException(new Throwable[]{e, inner}));
                }

            }
        }

        public void onComplete() {
            if (!this.hadError) {
                this.downstream.onComplete();
            }
        }

        public void onError(Throwable error) {
            // A later upstream error is only expected when a non-successful response has already
            // ended the stream; it then goes to the global handler.
            if (!this.hadError) {
                this.downstream.onError(error);
            } else {
                AssertionError assertionError = new AssertionError("This should never happen! Report as a bug with the full stacktrace.");
                assertionError.initCause(error);
                RxJavaPlugins.onError(assertionError);
            }

        }
    }
}
