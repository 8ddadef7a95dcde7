package edu.evbetra.student.api;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Each subscription runs upstream on Schedulers.io() and delivers every event on the Android main
 * thread.
 */
public class SchedulerObservable<T> extends Observable<T> {

    final Observable<T> upstream;

    public SchedulerObservable(Observable<T> upstream) {
        this.upstream = upstream;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        this.upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }
}
