/*
 * Password-reset dialog: after attachActivity and showDialog, onCreateDialog builds the form once
 * and wires every listener. The code button checks the phone number, requests an SMS code through
 * SmsCodeHelper and runs a countdown. The reset button runs the registration checks plus a
 * password match, then calls the reset endpoint through ApiProvider. Phone and password text are
 * also pushed live into the activity-scoped AccessViewModel, and focus listeners give inline
 * feedback on length and matching. A successful reset shows a toast and closes the dialog.
 */
package edu.evbetra.student.module.main.ui;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.vo.AccessViewModel;
import edu.evbetra.student.module.me.api.input.StudentCheckForRegisterInput;
import edu.evbetra.student.module.me.api.input.StudentRegisterInput;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.LogUtils;
import edu.evbetra.student.utils.LoginHelper;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.SimpleTextWatcher;
import edu.evbetra.student.utils.SmsCodeHelper;
import edu.evbetra.student.view.CountDownButton;
import edu.evbetra.student.view.SafeDialogFragment;

public class FindPasswordDialog extends SafeDialogFragment {
    private Dialog dialog;
    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Obtained from the host activity, so it is shared with anything else in that activity that
     * reads AccessViewModel.
     */
    private AccessViewModel viewModel;

    private void showToast(Context context, int stringId) {
        ToastUtils.showToast(context, stringId);
    }

    private void resetPassword(String phoneNumber, String smsCode, String newPassword) {
        // The handlers below run after the request completes, so they use the application context
        // captured here.
        Context applicationContext = this.context.getApplicationContext();
        // The action name and the student role are fixed; only the phone, code and new password
        // come from the form.
        ApiProvider.getMeApi()
                .onResetPassWord("reset_password", phoneNumber, smsCode, newPassword, "student")
                .subscribe(ResponseObserver.subscribeWithError(response -> {
                    ToastUtils.showToast(applicationContext, R.string.reset_password_success);
                    dismiss();
                }, (e) -> {
                    // The error's message is shown as is, then logged.
                    ToastUtils.showToast(applicationContext, e.getMessage());
                    LogUtils.logException(e);
                }));
    }

    // 居中显示，宽度铺满
    private void adjustWindow() {
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        // The height comes from AppUtils.getScreenMaxSide() instead of wrapping the content.
        lp.height = AppUtils.getScreenMaxSide();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
    }

    public FindPasswordDialog attachActivity(FragmentActivity activity) {
        this.context = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        return this;
    }

    public void showDialog() {
        show(fragmentManager, this.getClass().getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            // Falls back to the host activity when attachActivity was not called.
            if (this.context == null) {
                this.context = getActivity();
            }
            Context applicationContext = this.context.getApplicationContext();

            dialog = new Dialog(this.context, R.style.anim_activity);
            dialog.setContentView(R.layout.dialog_find_password);

            adjustWindow();

            // getActivity() must be non-null here; the model is scoped to the activity, not to the
            // dialog.
            viewModel = ViewModelProviders.of(getActivity()).get(AccessViewModel.class);

            EditText phoneInput = (EditText) dialog.findViewById(R.id.et_phone);
            EditText codeInput = (EditText) dialog.findViewById(R.id.et_code);
            CountDownButton sendInfoButton = (CountDownButton) dialog.findViewById(R.id.bt_code);
            EditText passwordInput = (EditText) dialog.findViewById(R.id.et_password);
            EditText passwordConfirmInput = (EditText) dialog.findViewById(R.id.et_password_confirm);
            Button resetButton = (Button) dialog.findViewById(R.id.bt_register);

            final TextView back = (TextView) this.dialog.findViewById(R.id.tv_back);

            back.setOnClickListener((v) -> {
                // The countdown is stopped before dismissing, so it does not keep running for a
                // closed dialog.
                sendInfoButton.stopCountDown();
                dismiss();
            });

            passwordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    viewModel.setPassword(s.toString());
                }
            });
            phoneInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    viewModel.setUsername(s.toString());
                }
            });

            sendInfoButton.setOnClickListener((v) -> {

                String phonenumber = phoneInput.getText().toString();
                // Anything shorter than 11 characters is rejected, and longer input passes; for
                // example "1234567890", with 10 characters, shows the error.
                if (TextUtils.isEmpty(phonenumber) || phonenumber.length() < 11) {
                    showToast(applicationContext, R.string.phone_number_check_error);
                    return;
                }

                StudentCheckForRegisterInput request = new StudentCheckForRegisterInput();
                request.phonenumber = phonenumber;
                // The success handler is empty; only a failure stops the countdown.
                SmsCodeHelper.sendSmsCode(phonenumber,
                        (u) -> {
                        },
                        (e) -> {
                            sendInfoButton.stopCountDown();
                        });
                // The countdown starts right after the request is sent, without waiting for its
                // result.
                sendInfoButton.startCountDown();
            });


            resetButton.setOnClickListener((v) -> {
                StudentRegisterInput request = new StudentRegisterInput();
                // The form has no name field, so a fixed realname is passed to
                // validateRegistration.
                request.realname = "ValidName";
                request.phonenumber = phoneInput.getText().toString();
                request.password = passwordInput.getText().toString();
                request.passwordConfirm = passwordConfirmInput.getText().toString();
                request.smscode = codeInput.getText().toString();
                request.devicetoken = AppState.getDeviceToken(getActivity());


                // Uses the same checks as registration, and the reset request is sent only when
                // they pass and the two passwords match.
                boolean valid = LoginHelper.validateRegistration(request.password,
                        request.passwordConfirm,
                        request.realname,
                        request.phonenumber,
                        request.smscode);


                // When validation passes but the passwords differ, only the mismatch toast is
                // shown; when validation fails, nothing further happens here.
                if (valid && !request.password.equals(request.passwordConfirm)) {
                    showToast(applicationContext, R.string.password_not_consistent);
                } else if (valid) {
                    resetPassword(request.phonenumber, request.smscode, request.password);
                }
            });

            passwordInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    String password = passwordInput.getText().toString();
                    // Fewer than 6 characters turns the text red and clears the reset button's
                    // activated state. Activated only affects how the button is drawn, and the
                    // click handler does not read it.
                    if (password.length() < 6) {
                        ((EditText) v).setTextColor(Color.RED);
                        resetButton.setActivated(false);
                        showToast(applicationContext, R.string.password_length_error);
                    } else {
                        resetButton.setActivated(true);
                    }
                } else {
                    ((EditText) v).setTextColor(getResources().getColor(R.color.edit_text));
                }
            });

            // A mismatch shows a toast on leaving the field; the reset button refuses it.
            passwordConfirmInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    String password = ((EditText) v).getText().toString();
                    // The check uses the password field's current text; for example "abc123"
                    // against "abc124" shows the mismatch toast.
                    if (!password.equals(passwordInput.getText().toString())) {
                        showToast(applicationContext, R.string.password_not_consistent);
                    }
                }
            });

            phoneInput.setOnFocusChangeListener((v, hasFocus) -> {
                // Gaining focus sets the text black; losing it repeats the 11-character minimum
                // from the code button and shows only a toast.
                if (hasFocus) {
                    ((EditText) v).setTextColor(getResources().getColor(R.color.yjyx_black));
                } else {
                    String phoneNumber = ((EditText) v).getText().toString();
                    if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) {
                        showToast(applicationContext, R.string.phone_number_check_error);
                    }
                }
            });

        }
        return dialog;
    }
}
