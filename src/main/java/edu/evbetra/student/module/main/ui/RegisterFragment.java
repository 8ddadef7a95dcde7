/*
 * Student registration form. The code button checks the phone length and real name, asks the
 * server whether the phone is usable, then sends an SMS code and starts the countdown. The
 * register button gathers the fields into StudentRegisterInput, runs
 * LoginHelper.validateRegistration and a network check, and posts the request. On success,
 * onRegisterSuccess stores a login response, notification defaults and credentials, then shows
 * RegisterSuccessDialog. Phone and password edits are mirrored into the activity-scoped
 * AccessViewModel, which that dialog later uses to log in.
 */
package edu.evbetra.student.module.main.ui;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import edu.evbetra.library.Constants;
import edu.evbetra.library.utils.AesCipher;
import edu.evbetra.library.utils.CommonUtils;
import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.entity.NotifySetting;
import edu.evbetra.student.module.main.entity.StudentLoginResponse;
import edu.evbetra.student.module.main.vo.AccessViewModel;
import edu.evbetra.student.module.me.api.input.StudentCheckForRegisterInput;
import edu.evbetra.student.module.me.api.input.StudentRegisterInput;
import edu.evbetra.student.module.me.api.response.StudentRegisterInfo;
import edu.evbetra.student.utils.LoginHelper;
import edu.evbetra.student.utils.SimpleTextWatcher;
import edu.evbetra.student.utils.SmsCodeHelper;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.CountDownButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description : 学生注册
 */
public class RegisterFragment extends BaseFragment {

    /**
     * The view model is shared with the hosting activity's other screens. Its username is the
     * phone number and its password is the password field.
     */
    private AccessViewModel viewModel;

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected void setListeners() {
        viewModel = ViewModelProviders.of(getActivity()).get(AccessViewModel.class);

        final EditText etRealName = findView(R.id.et_real_name);
        final EditText etPhone = findView(R.id.et_phone);
        final EditText etCode = findView(R.id.et_code);
        final CountDownButton btCode = findView(R.id.bt_code);
        final EditText etPassword = findView(R.id.et_password);
        final EditText etConfirmPassword = findView(R.id.et_password_confirm);
        final Button btRegister = findView(R.id.bt_register);

        final TextView tvUserAgreement = findView(R.id.tv_user_agreement); // 用户协议
        // 密码输入监听
        etPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                viewModel.setPassword(s.toString());
            }
        });
        // 手机号输入监听
        etPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                viewModel.setUsername(s.toString());
            }
        });
        // The button starts deactivated, and only leaving the password field with at least 6
        // characters activates it. This is a view state only: the click handler below still runs
        // validateRegistration.
        btRegister.setActivated(false);
        // 用户协议点击监听
        tvUserAgreement.setOnClickListener(v -> {
            StudentH5Activity.start(getActivity(), "https://static.example/agreement/student/agreement.html");
        });
        // 获取验证码监听
        btCode.setOnClickListener((v) -> {
            String phone = etPhone.getText().toString();

            // The phone is checked before the real name, so the phone toast wins when both are
            // wrong. Only length is checked: "1380013800" has 10 characters and fails, while any
            // 11 characters pass.
            if (TextUtils.isEmpty(phone) || phone.length() < 11) {
                showToast(getAppContext(), R.string.phone_number_check_error);
                return;
            } else if (TextUtils.isEmpty(etRealName.getText().toString())) {
                showToast(getAppContext(), R.string.stu_realname_not_empty);
                return;
            } else {
                // 该用户名有效性检测
                ApiProvider.getMeApi().checkUserExists(phone)
                        .subscribe(
                                ResponseObserver.subscribe(
                                        (r) -> {
                                            StudentCheckForRegisterInput registerInput = new StudentCheckForRegisterInput();
                                            registerInput.phonenumber = phone;
                                            SmsCodeHelper.sendSmsCodeWithVersion(phone,
                                                    (sendResult) -> {
                                                    }, (e) -> {
                                                        // If sending fails, the countdown is stopped so the
                                                        // button can be pressed again.
                                                        btCode.stopCountDown();
                                                    }, 1);
                                            // The countdown starts as soon as the send is issued,
                                            // not when it succeeds. The error callback above
                                            // undoes it.
                                            btCode.startCountDown();
                                        }));
            }
        });
        // 注册按钮点击事件
        btRegister.setOnClickListener((v) -> {
            StudentRegisterInput input = new StudentRegisterInput();
            // Only the real name is trimmed; the phone, passwords and code are sent exactly as
            // typed.
            input.realname = etRealName.getText().toString().trim();
            input.phonenumber = etPhone.getText().toString();
            input.password = etPassword.getText().toString();
            input.passwordConfirm = etConfirmPassword.getText().toString();
            input.smscode = etCode.getText().toString();
            input.devicetoken = AppState.getDeviceToken(getActivity());
            if (LoginHelper.validateRegistration(input.password, input.passwordConfirm, input.realname, input.phonenumber, input.smscode)) {
                // The network check runs after validation, so input errors are reported first even
                // when offline.
                if (!CommonUtils.isNetworkConnected(getAppContext())) {
                    showToast(getAppContext(), R.string.network_fail);
                    return;
                }
                register(input);
            }
        });

        // 真实姓名的特殊字符(表情包)过滤
        final InputFilter emojiFilter = new InputFilter() {
            // Compiled once when the filter is created and reused for every edit.
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                // One match anywhere in the inserted text drops the whole insertion by returning
                // an empty replacement. Pasting three letters plus one matching character keeps
                // none of the four. Returning null accepts the input unchanged.
                if (emojiMatcher.find()) {
                    showToast(getAppContext(), R.string.forbid_input_emoji);
                    return "";
                }
                return null;
            }
        };
        // 密码输入框焦点改变监听
        etPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // On leaving the field, fewer than 6 characters turn the text red, deactivate the
                // button and show a toast. For example, "12345" fails and "123456" passes.
                // Focusing again restores the normal color.
                if (etPassword.getText().toString().length() < 6) {
                    etPassword.setTextColor(Color.RED);
                    btRegister.setActivated(false);
                    showToast(getAppContext(), R.string.password_length_error);
                } else {
                    btRegister.setActivated(true);
                }
            } else {
                etPassword.setTextColor(getResources().getColor(R.color.edit_text));
            }
        });
        // 确认密码框焦点改变监听
        etConfirmPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // A mismatch only shows a toast and changes no state.
                if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                    showToast(getAppContext(), R.string.password_not_consistent);
                }
            }
        });
        // 真实姓名输入过滤
        {
            // The name field gets the emoji filter and a 10-character limit.
            etRealName.setFilters(new InputFilter[]{emojiFilter});
            CommonUtils.limitInputLength(etRealName, 10);
        }
        // 手机号码输入框焦点改变监听
        etPhone.setOnFocusChangeListener((v, hasFocus) -> {
            // On focus the text color is reset. On blur the same 11-character phone check used by
            // the code button runs again.
            if (hasFocus) {
                etPhone.setTextColor(getResources().getColor(R.color.yjyx_black));
            } else {
                String phone = etPhone.getText().toString();
                if (TextUtils.isEmpty(phone) || phone.length() < 11) {
                    showToast(getAppContext(), R.string.phone_number_check_error);
                }
            }
        });

        getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
            // The countdown is stopped when the fragment is destroyed so it does not keep running
            // after the fragment ends.
            if (event == Lifecycle.Event.ON_DESTROY) {
                btCode.stopCountDown();
            }
        });
    }

    private void showToast(Context context, int stringResId) {
        ToastUtils.showToast(context, stringResId);
    }

    /**
     * 注册请求
     */
    private void register(final StudentRegisterInput input) {
        // setIgnoreRetcode(true) routes replies with any retcode to the success callback. There, 0
        // means registered and any other value shows the server's msg. A failed request marks the
        // app as logged out.
        ApiProvider.getMeApi().studentsRegister(input.toMap())
                .subscribe(
                        new ResponseObserver.Builder<StudentRegisterInfo>()
                                .setIgnoreRetcode(true)
                                .setSuccessCallback((t) -> {
                                    if (t.retcode == 0) {
                                        onRegisterSuccess(t, input);
                                    } else {
                                        ToastUtils.showToast(YjyxApplication.getAppContext(), t.msg);
                                    }
                                })
                                .setErrorCallback((e) -> {
                                    AppState.setLoggedIn(false);
                                    showToast(getAppContext(), R.string.register_fail);
                                }).build());
    }

    /**
     * Copies the registration reply into a StudentLoginResponse so the app holds the same login
     * data it would after a login. Notification defaults are applied with sound on, notifications
     * on and the default sound. The phone number, the password AES-encrypted to hex and the
     * session id are saved to preferences.
     */
    private void onRegisterSuccess(StudentRegisterInfo info, StudentRegisterInput input) {
        AppState.setLoggedIn(true);
        AppState.deviceToken = info.sessionid;
        StudentLoginResponse response = new StudentLoginResponse();
        response.sessionid = info.sessionid;
        response.avatar_url = info.avatar_url;
        response.realname = info.realname;
        response.invitecode = info.invitecode;
        response.classname = info.classname;
        response.gradename = info.gradename;
        response.schoolname = info.schoolname;
        response.schoolcityname = info.schoolcityname;
        response.schoolprovincename = info.schoolprovincename;
        response.phonenumber = info.phonenumber;
        response.classid = info.classid;
        NotifySetting ns = new NotifySetting();
        ns.setNotify_with_sound("1");
        ns.setReceive_notify("1");
        ns.setNotify_sound("default");
        response.notify_setting = ns;

        AppState.setLoginResponse(response);
        YjyxApplication.applyNotifySetting(getAppContext(), ns);

        String encryptedPassword = AesCipher.encryptToHex(input.password);
        PrefsUtils.putString(getAppContext(), Constants.PrefKeys.userKey, input.phonenumber);
        PrefsUtils.putString(getAppContext(), Constants.PrefKeys.passwordKey, encryptedPassword);
        PrefsUtils.putString(getAppContext(), Constants.PrefKeys.sessionKey, info.sessionid);
        AppState.setLoginResponse(response);

        // The success dialog uses the same host activity and its view model to continue.
        new RegisterSuccessDialog().attach(getActivity()).showDialog();
    }
}
