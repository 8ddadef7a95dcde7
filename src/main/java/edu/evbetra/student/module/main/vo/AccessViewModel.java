package edu.evbetra.student.module.main.vo;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;

import edu.evbetra.student.module.main.ui.BaseViewModel;
import edu.evbetra.student.utils.LoginHelper;

public class AccessViewModel  extends BaseViewModel {
    private final MutableLiveData<String> username = new MutableLiveData<>();
    private final MutableLiveData<String> password = new MutableLiveData<>();

    /**
     * Reads the username and password held at call time. On a successful response it calls
     * LoginHelper.goToMainDelayed with the same activity.
     */
    public void login(Activity activity){
        LoginHelper.login(activity, username.getValue(), password.getValue(), response -> {
            LoginHelper.goToMainDelayed(activity,0L);
        },throwable -> {

        });
    }

    public void setUsername(String username) {
        this.username.setValue(username);
    }

    public void setPassword(String password) {
        this.password.setValue(password);
    }
}
