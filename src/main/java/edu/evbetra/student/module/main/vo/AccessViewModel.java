package edu.evbetra.student.module.main.vo;

import android.app.Activity;
import android.arch.lifecycle.l;

import edu.evbetra.student.module.main.ui.BaseViewModel;
import edu.evbetra.student.utils.AccountUtils;

public class AccessViewModel  extends BaseViewModel {
    private final l<String> username = new l<>();
    private final l<String> password = new l<>();

    /**
     * Reads the username and password held at call time. On a successful response it calls
     * AccountUtils.afterLogin with the same activity.
     */
    public void login(Activity activity){
        AccountUtils.login(activity, username.a(), password.a(), response -> {
            AccountUtils.afterLogin(activity,0L);
        },throwable -> {

        });
    }

    public void setUsername(String username) {
        this.username.a(username);
    }

    public void setPassword(String password) {
        this.password.a(password);
    }
}
