/*
 * Holds a ListHasnewSubjectOutput response in a MutableLiveData, kept as ViewModel state so it
 * survives configuration changes.
 */
package edu.evbetra.student.module.task.vo;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;

import edu.evbetra.student.module.task.api.response.ListHasnewSubjectOutput;

public class HomeworkSubjectViewModel extends ViewModel {
    private MutableLiveData<ListHasnewSubjectOutput> subjects = new MutableLiveData<>();
}
