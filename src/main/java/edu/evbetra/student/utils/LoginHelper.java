/*
 * Runs student login and the account tasks around it. autoLogin reads the saved credentials and
 * calls login, which validates them and builds the request. doLogin sends it; on success,
 * saveLoginState stores the user, the encrypted password and the session, and loadQuestionTypes
 * fetches the question types into AppState. The callbacks then move to MainActivity or
 * AccessActivity after a delay. The push agent is disabled on failure, and the device token is
 * refreshed when it is missing. changeClass and validateRegistration serve the class-change and
 * registration screens.
 */
package edu.evbetra.student.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.PushAgent;

import edu.evbetra.library.Constants;
import edu.evbetra.library.utils.AesCipher;
import edu.evbetra.library.utils.CommonUtils;
import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.input.QuestionTypeInput;
import edu.evbetra.student.module.main.entity.NotifySetting;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.entity.StudentLoginResponse;
import edu.evbetra.student.module.main.entity.UpdateDeviceTokenInput;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.main.ui.SplashActivity;
import edu.evbetra.student.module.me.api.input.LoginInput;
import edu.evbetra.student.module.me.api.input.StudentChangeClassInput;
import edu.evbetra.student.module.me.api.response.ChangeClassResponse;
import edu.evbetra.student.utils.function.Callback;

import java.util.Collections;

public class LoginHelper {

    /**
     * Fills the request with ostype 0 and the stored device token. If the token is the placeholder
     * string or push messages are disabled, refreshDeviceToken starts; it works through delayed
     * posts, so this request still carries the current token.
     */
    @NonNull
    private static LoginInput buildLoginInput(String username, String password) {
        Context context = YjyxApplication.getAppContext();
        LoginInput input = new LoginInput();
        input.username = username;
        input.ostype = 0;
        input.devicetoken = AppState.getDeviceToken(context);
        if ("DEVICE_TOKEN_IS_NULL".equals(input.devicetoken)
                || !MessageSharedPrefs.getInstance(context).isEnabled()) {
            refreshDeviceToken(context);
        }
        input.password = password;
        return input;
    }

    /**
     * Fetches the question types, sorts them by order, and stores both the list and its wrapper on
     * the cached login response. It then sets that response again so the change is persisted. It
     * expects a cached response to exist, which doLogin provides by saving state first.
     */
    public static void loadQuestionTypes() {
        ApiProvider.getKnowLedgeApi().getQuestionType(new QuestionTypeInput().toMap())
                .subscribe(ResponseObserver.subscribe((QuestionType l) -> {
                    // Ascending by order with -1/0/1 results; for example, orders 3, 1, 2 become
                    // 1, 2, 3.
                    Collections.sort(l.data, (o1, o2) -> o1.order == o2.order ? 0 : o1.order < o2.order ? -1 : 1);
                    AppState.getLoginResponse().question_types = l.getData();
                    AppState.getLoginResponse().questionType = l;
                    AppState.setLoginResponse(AppState.getLoginResponse());
                }));
    }

    public static void showToast(int id) {
        ToastUtils.showToast(YjyxApplication.getAppContext(), id);
    }

    /**
     * Posts to the main looper, so it may be called from any thread; after the delay it opens
     * AccessActivity and finishes the caller. The push agent is disabled at once, not after the
     * delay.
     */
    public static void goToAccessDelayed(final Activity activity, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            Intent intent = new Intent(activity, AccessActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }, delay);
        PushAgent.getInstance(activity).disable(YjyxApplication.disableCallback);
    }

    /**
     * The splash screen waits 2000 ms before moving on, while other activities move on at once. A
     * missing username or password goes straight to the access screen with no network call. The
     * stored password is hex-encrypted and is decrypted before login.
     */
    public static void autoLogin(final Activity activity, final Bundle savedInstanceState) {
        long delay = activity instanceof SplashActivity ? 2000 : 0;
        String username = PrefsUtils.getString(activity, Constants.PrefKeys.userKey);
        String password = PrefsUtils.getString(activity, Constants.PrefKeys.passwordKey);

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            goToAccessDelayed(activity, delay);
            return;
        }

        final long delay1 = delay;
        login(activity, username, AesCipher.decryptFromHex(password), (StudentLoginResponse r) -> {
            goToMainDelayed(activity,delay1);
        }, (Throwable t) -> {
            goToAccessDelayed(activity, delay1);
            LogUtils.logException(t);
        });
    }

    /**
     * An empty username or password only shows a toast; neither callback runs. On pad devices the
     * READ_PHONE_STATE permission is requested first. When it is granted, the MAC address is sent
     * as pad_token. Login goes ahead whether or not it is granted.
     */
    public static void login(final Activity activity, String username, String password, Callback<StudentLoginResponse> successCallback, Callback<Throwable> errorCallback) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showToast(YjyxApplication.getAppContext(), R.string.find_password_user_blank);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(YjyxApplication.getAppContext(), R.string.pass_none);
        } else {
            LoginInput input = buildLoginInput(username, password);
            if (AppUtils.isPadDevice(activity.getApplicationContext())) {
                // ask for the phone state permission before reading the pad token
                new com.tbruyelle.rxpermissions2.RxPermissions(activity).request(new String[]{"android.permission.READ_PHONE_STATE"})
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                input.pad_token = CommonUtils.getMacAddress(activity.getApplicationContext());
                            }
                            doLogin(input, successCallback, errorCallback);
                        });
            } else {
                doLogin(input, successCallback, errorCallback);
            }
        }
    }

    /**
     * saveLoginState must run before loadQuestionTypes, because the latter writes into the login
     * response the former caches. On error the push agent is disabled before the error callback is
     * forwarded.
     */
    private static void doLogin(LoginInput input, Callback<StudentLoginResponse> successCallback, Callback<Throwable> errorCallback) {
        ApiProvider.getMeApi().studentLogin(input.toMap()).subscribe(ResponseObserver.subscribeWithError((StudentLoginResponse r) -> {
            saveLoginState(input.username, input.password, r);
            loadQuestionTypes();
            successCallback.accept(r);
        }, t -> {
            PushAgent.getInstance(YjyxApplication.getAppContext()).disable(YjyxApplication.disableCallback);
            errorCallback.accept(t);
        }));
    }

    /**
     * Failures only show the server message as a toast; the caller gets no error callback.
     */
    public static void changeClass(String invitecode, Callback<ChangeClassResponse> successCallback) {
        StudentChangeClassInput input = new StudentChangeClassInput();
        input.invitecode = invitecode;
        ApiProvider.getMeApi().changeClass(input.toMap())
                .subscribe(ResponseObserver.subscribeWithError((ChangeClassResponse r) -> {
                    successCallback.accept(r);
                }, t -> {
                    ToastUtils.showToast(YjyxApplication.getAppContext(), t.getMessage());
                }));
    }

    /**
     * Persists the username, the AES-hex-encrypted password and the session id to preferences. It
     * applies the notification settings when present and caches the response for the rest of the
     * app.
     */
    private static void saveLoginState(String username, String password, StudentLoginResponse r) {
        Context context = YjyxApplication.getAppContext();
        AppState.setLoggedIn(true);
        AppState.deviceToken = r.sessionid;

        PrefsUtils.putString(context, Constants.PrefKeys.userKey, username);
        password = AesCipher.encryptToHex(password);
        PrefsUtils.putString(context, Constants.PrefKeys.passwordKey, password);
        PrefsUtils.putString(context, Constants.PrefKeys.sessionKey, r.sessionid);

        NotifySetting notifySetting = r.notify_setting;
        if (notifySetting != null) {
            YjyxApplication.applyNotifySetting(context, notifySetting);
        }

        // Building the wrapper from the raw list means questionType is set even before
        // loadQuestionTypes replaces it with a sorted one.
        r.questionType = new QuestionType(r.question_types);
        StudentLoginResponse data = AppState.getLoginResponse();
        // The new response does not carry subjectInfo, so it is copied over from the previously
        // cached response when there is one.
        if (data != null) {
            r.subjectInfo = data.subjectInfo;
        }
        AppState.setLoginResponse(r);

        AppUtils.saveLauncherSession(context,
                r.app_white_list, r.phone_white_list, r.desktop, r.sessionid, r.is_pad_root);

    }

    /**
     * Checks the fields in a fixed order and shows a toast only for the first failure. The
     * password must equal its confirmation and be 6 to 20 characters inclusive, so 5 characters
     * fail and 20 pass. Returns true only when every check passes.
     */
    public static boolean validateRegistration(String psw, String confirm, String realname, String phone, String code) {

        if (TextUtils.isEmpty(psw)) {
            showToast(R.string.stu_psw_not_empty);
        } else if (TextUtils.isEmpty(confirm)) {
            showToast(R.string.stu_pswconfirm_not_empty);
        } else if (!psw.equals(confirm)) {
            showToast(R.string.password_not_consistent);
        } else if (psw.length() < 6 || psw.length() > 20) {
            showToast(R.string.password_length_error);
        } else if (TextUtils.isEmpty(realname)) {
            showToast(R.string.stu_realname_not_empty);
        } else if (TextUtils.isEmpty(phone)) {
            showToast(R.string.stu_phonenum_not_empty);
        } else if (TextUtils.isEmpty(code)) {
            showToast(R.string.code_blank);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Same main-looper delayed navigation as goToAccessDelayed, but to MainActivity and without
     * touching the push agent.
     */
    public static void goToMainDelayed(final Activity activity, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }, delay);
    }

    /**
     * Disables push, re-enables it after 1 s, and after 5 s uploads the device token if the user
     * is logged in and the token is no longer the placeholder. new Handler() binds to the calling
     * thread's looper, so the caller needs a looper thread.
     */
    private static void refreshDeviceToken(Context context) {
        PushAgent.getInstance(context).disable(YjyxApplication.disableCallback);

        Handler handler = new Handler();
        handler.postDelayed(() -> PushAgent.getInstance(context).enable(YjyxApplication.enableCallback), 1000);

        handler.postDelayed(() -> {
            if (!AppState.isLoggedIn() || "DEVICE_TOKEN_IS_NULL".equals(AppState.getDeviceToken(context))) {
                return;
            }
            UpdateDeviceTokenInput input = new UpdateDeviceTokenInput();
            input.devicetoken = AppState.getDeviceToken(context);
            // The device description is sent empty.
            input.description = "";
            ApiProvider.getMeApi().stuUpdateDevice(input.toMap())
                    .subscribe(ResponseObserver.silent());
        }, 5000);
    }
}
