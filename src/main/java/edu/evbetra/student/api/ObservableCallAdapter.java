/*
 * Chains CallObservable, which executes the call, BodyObservable, which unwraps the body or raises
 * HttpException, and SchedulerObservable, which handles threading.
 */
package edu.evbetra.student.api;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

final class ObservableCallAdapter<R> implements CallAdapter<R, Object> {
    final Type type;

    ObservableCallAdapter(Type type) {
        this.type = type;
    }

    @Override
    public Type responseType() {
        return this.type;
    }

    @Override
    public Object adapt(Call<R> call) {
        CallObservable callObservable = new CallObservable(call);
        BodyObservable bodyObservable = new BodyObservable(callObservable);
        return new SchedulerObservable<>(bodyObservable);
    }
}
