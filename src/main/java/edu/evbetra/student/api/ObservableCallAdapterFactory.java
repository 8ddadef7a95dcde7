/*
 * Retrofit factory that supplies ObservableCallAdapter for service methods declared to return
 * SchedulerObservable.
 */
package edu.evbetra.student.api;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class ObservableCallAdapterFactory extends CallAdapter.Factory {

    public static ObservableCallAdapterFactory create() {
        return new ObservableCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        CallAdapter<?, ?> ret = null;
        // Returning null for any other return type lets Retrofit try the next registered factory.
        if (getRawType(type) == SchedulerObservable.class) {
            // For SchedulerObservable<SubjectInfo> this gives SubjectInfo, the type the response
            // body is converted into.
            Type realType = getParameterUpperBound(0, (ParameterizedType) type);
            ret = new ObservableCallAdapter<>(realType);
        }
        return ret;
    }
}
