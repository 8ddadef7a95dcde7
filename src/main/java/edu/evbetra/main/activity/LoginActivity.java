/*
 * Login screen that prefills the last username from preferences and submits username and password
 * through ApiClient on an IO thread, with LoginSubscriber handling the result. It also routes the
 * agreement, register, forgot-password and server-setting links, and the keyboard's done action on
 * the password field submits too. Before logging in it may switch push off when no device token is
 * available or the push SDK's stored prefs report push disabled. The username, password and
 * accountType fields are shared by the click handlers and the login and reset requests.
 */
package edu.evbetra.main.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.PushAgent;

import edu.evbetra.YjyxApplication;
import edu.evbetra.library.AppConstants;
import edu.evbetra.library.d.NetworkUtils;
import edu.evbetra.library.d.PreferenceUtil;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.model.LoginInput;
import edu.evbetra.student.R;
import edu.evbetra.student.activity.FindPasswordActivity;
import edu.evbetra.student.activity.StudentH5Activity;
import edu.evbetra.student.c.ApiClient;
import edu.evbetra.student.d.CollectionUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity implements View.OnClickListener, EditText.OnEditorActionListener {

    private EditText userEdit;
    private EditText pwdEdit;
    private TextView registerView;
    private TextView forgetPswView;
    private TextView agreementView;
    private Button submitButton;//登录按钮
    /**
     * The server-setting icon is hidden in initViews but still wired to open TestActivity.
     */
    private ImageView ipSettingView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initData() {
        // initViews also assigns 0 to this field, so its value depends on which of the two runs
        // later.
        accountType = PreferenceUtil.getInt(getApplicationContext(), AppConstants.PrefKeys.ACCOUNT_TYPE);
    }

    @Override
    protected void initViews() {
        agreementView = (TextView) findViewById(R.id.user_agreement);
        agreementView.setOnClickListener(this);
        ipSettingView = (ImageView) findViewById(R.id.server_ip_setting);
        ipSettingView.setVisibility(View.GONE);
        ipSettingView.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        registerView = (TextView) findViewById(R.id.register_new);
        registerView.setOnClickListener(this);

        userEdit = (EditText) findViewById(R.id.userEdit);
        String lastInputName = PreferenceUtil.getString(getApplicationContext(), AppConstants.PrefKeys.USERNAME);
        // The last saved username is restored with the cursor placed at its end.
        if (!TextUtils.isEmpty(lastInputName)) {
            userEdit.setText(lastInputName);
            userEdit.setSelection(lastInputName.length());
        }
        userEdit.requestFocus();
        pwdEdit = (EditText) findViewById(R.id.pwdEdit);
        pwdEdit.setOnEditorActionListener(this);
        forgetPswView = (TextView) findViewById(R.id.forgetPsw_tv);
        forgetPswView.setOnClickListener(this);

        accountType = 0;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the done action is consumed; other actions return false so default handling
        // continues. This path calls submitLogin directly, without the network check that onClick
        // applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitLogin();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Any click while offline, even on the agreement or register links, only shows the network
        // toast.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.submit:
                submitLogin();
                break;
            case R.id.user_agreement:
                Intent agreementIntent = new Intent(this, StudentH5Activity.class);
                agreementIntent.putExtra("url", AppContext.AGREEMENT_URL);
                this.startActivity(agreementIntent);
                break;
            case R.id.register_new:
                openRegister();
                break;
            case R.id.forgetPsw_tv:

                //首页点击忘记密码
                Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);

                // An empty username opens password recovery at step 0; otherwise a reset request
                // goes out for the username, prefixed with "4*#*_" when accountType is 2.
                username = userEdit.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    intent.putExtra("step", 0);
                    startActivity(intent);
                } else {
                    requestPasswordReset((accountType == 2 ? "4*#*_" : "") + username);
                }
                break;
            case R.id.server_ip_setting:
                startActivity(new Intent(this, TestActivity.class));
                break;
            default:
                break;
        }
    }

    String username;
    String password;
    int accountType;

    private void submitLogin() {
        username = userEdit.getText().toString();
        password = pwdEdit.getText().toString();
        // Username is checked before password, and each empty value gets its own toast and stops
        // the login.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(getApplicationContext(), R.string.find_password_user_blank, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), R.string.pass_none, Toast.LENGTH_SHORT).show();
            return;
        }
        final LoginInput input = new LoginInput();
        input.username = username;
        // ostype is always 0 here, and the device token comes from AppContext.
        input.ostype = 0;
        input.devicetoken = AppContext.getDeviceToken(getApplicationContext());

        // For any account type other than 1, push is switched off when the token equals the
        // DEVICE_TOKEN_IS_NULL marker or the push prefs report push disabled.
        if (accountType != 1) {
            if ("DEVICE_TOKEN_IS_NULL".equals(input.devicetoken) || !MessageSharedPrefs.getInstance(this).isEnabled()) {
                disablePushTemporarily();
            }
        }
        input.password = password;
        // pad_token is sent only from devices that CollectionUtils reports as pads.
        if (CollectionUtils.isPad(getApplicationContext())) {
            input.pad_token = NetworkUtils.getPadToken(getApplicationContext());
        }
        ApiClient.getInstance().login(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginSubscriber(this));
    }

    /**
     * 找回密码
     *
     * @param account 用户输入的账户名
     */
    private void requestPasswordReset(final String account) {
        // A loading dialog is shown before the request, and PasswordResetSubscriber also receives
        // the account that was sent.
        showLoadingDialog(edu.evbetra.library.R.string.loading);
        ApiClient.getInstance().requestPasswordReset(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PasswordResetSubscriber(this, account));
    }

    /**
     * Registration starts at the class-code screen.
     */
    private void openRegister() {
        Intent intent = new Intent();
        intent.setClass(this, CheckCodeActivity.class);
        startActivity(intent);
    }

    /**
     * 关闭推送，并在1秒和5秒后各执行一次延时任务
     */
    public void disablePushTemporarily() {
        PushAgent.getInstance(getApplicationContext()).disable(YjyxApplication.disableCallback);
        // new Handler() binds to the calling thread's looper, which here is the main thread
        // because this runs from click and editor callbacks; the same disable call is repeated
        // after 1000 ms and 5000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PushAgent.getInstance(getApplicationContext()).disable(YjyxApplication.disableCallback);
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PushAgent.getInstance(getApplicationContext()).disable(YjyxApplication.disableCallback);
            }
        }, 5 * 1000);
    }

}
