/*
 * Gives subclasses a shared CompositeDisposable and a two-thread executor, and releases both in
 * onCleared when the ViewModel is discarded.
 */
package edu.evbetra.student.module.main.ui;

import android.arch.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseViewModel extends ViewModel {

    protected final CompositeDisposable disposables;

    public BaseViewModel() {
        disposables = new CompositeDisposable();
    }

    protected final ExecutorService executor = Executors.newFixedThreadPool(2);

    @Override
    protected void onCleared() {
        super.onCleared();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        if (!executor.isShutdown()) {
            // shutdownNow also interrupts running tasks and drops queued ones, so work submitted
            // to this executor does not outlive the ViewModel.
            executor.shutdownNow();
        }
    }
}
