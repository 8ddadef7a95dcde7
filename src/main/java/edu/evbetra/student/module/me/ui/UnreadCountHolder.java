/*
 * Keeps the app-wide unread-notice count as LiveData, starting at 0. setCount replaces the value,
 * and addCount adjusts it without going below 0.
 */
package edu.evbetra.student.module.me.ui;

import android.arch.lifecycle.LiveData;

public class UnreadCountHolder {

    private static final UnreadCountHolder INSTANCE = new UnreadCountHolder();

    private android.arch.lifecycle.MutableLiveData<Integer> count;

    public UnreadCountHolder() {
        count = new android.arch.lifecycle.MutableLiveData<>();
        count.setValue(0);
    }

    public static UnreadCountHolder getInstance(){
        return INSTANCE;
    }

    public void addCount(int delta){
        // Example: a count of 2 with delta -5 gives -3, which is clamped to 0.
        int c = count.getValue()+delta;
        if (c<0){
            c=0;
        }
        count.setValue(c);
    }

    public LiveData<Integer> getCountLiveData(){
        return count;
    }

    public void setCount(int c){
        count.setValue(c);
    }
}
