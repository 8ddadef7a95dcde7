/*
 * Changes the logged-in student's password using old, new and confirm fields. Focus-loss listeners
 * give early warnings about length, reuse and mismatch, and the confirm button repeats these
 * checks in a fixed order before posting a StudentResetPswInput. After the server accepts, the
 * saved session key and device token are cleared, result 1 is set, and AccessActivity is opened in
 * place of this screen.
 */
package edu.evbetra.student.module.me.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import edu.evbetra.library.Constants;
import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.entity.StatusCode;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.StudentResetPswInput;
import edu.evbetra.student.utils.ResponseSubscriber;

public class StudentResetPswActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_reset_password;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setVisibility(View.INVISIBLE);
        TextView backTxt = ((TextView) findViewById(R.id.student_title_back));
        backTxt.setVisibility(View.VISIBLE);
        backTxt.setText(R.string.cancel);
        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.student_title_content);
        titleView.setText(R.string.reset_password);

        TextView confirmTxt = ((TextView) findViewById(R.id.student_title_confirm));
        confirmTxt.setVisibility(View.VISIBLE);
        confirmTxt.setText(R.string.confirm);
        confirmTxt.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        oldPasswordEdit = (EditText) findViewById(R.id.old_password_edittext);
        newPasswordEdit = (EditText) findViewById(R.id.new_password_edittext);
        newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Valid lengths are 6 to 20 after trimming: 5 or 21 characters turn the text
                    // red with a toast, and an empty field gives no warning.
                    int passwordLength = newPasswordEdit.getText().toString().trim().length();
                    if (passwordLength != 0) {
                        if ((passwordLength < 6 && passwordLength > 0) || passwordLength > 20) {
                            newPasswordEdit.setTextColor(Color.RED);
                            ToastUtils.showToast(getApplicationContext(), R.string.password_length_error);
                        } else if (oldPasswordEdit.getText().toString().equals(
                                newPasswordEdit.getText().toString())) {
                            ToastUtils.showToast(getApplicationContext(), R.string.newpsw_equals_oldpsw);
                            newPasswordEdit.setTextColor(Color.RED);
                        }
                    }
                } else {
                    // Regaining focus restores the normal color, so red marks last only until the
                    // user returns to the field.
                    newPasswordEdit.setTextColor(getResources().getColor(R.color.yjyx_black));
                }
            }
        });
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password);
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String newPasswordStr = newPasswordEdit.getText().toString().trim();
                    String confirmPasswordStr = confirmPasswordEdit.getText().toString().trim();
                    // An empty confirm field is not flagged here; the confirm button catches it as
                    // a mismatch.
                    if (!newPasswordStr.equals(confirmPasswordStr) && confirmPasswordStr.length() > 0) {
                        ToastUtils.showToast(getApplicationContext(), R.string.password_not_consistent);
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //提交
            case R.id.student_title_confirm:
                String oldPassword = oldPasswordEdit.getText().toString().trim();
                String newPassword = newPasswordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                // Only the first failing check shows a toast. For example, old "abc123" and new
                // "abc123" pass the empty and length checks but stop at the reuse check.
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtils.showToast(getApplicationContext(), R.string.input_new_password);
                } else if ((newPassword.length() < 6 && newPassword.length() > 0) || newPassword.length() > 20) {
                    ToastUtils.showToast(getApplicationContext(), R.string.password_length_error);
                } else if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtils.showToast(getApplicationContext(), R.string.old_password_null);
                } else if (oldPassword.equals(newPassword)) {
                    ToastUtils.showToast(getApplicationContext(), R.string.newpsw_equals_oldpsw);
                } else if (!newPassword.equals(confirmPassword)) {
                    ToastUtils.showToast(getApplicationContext(), R.string.password_not_consistent);
                } else {
                    StudentResetPswInput resetPswInput = new StudentResetPswInput();
                    // Validation used trimmed text, but the request sends the raw field text,
                    // including any surrounding spaces.
                    resetPswInput.oldpassword = oldPasswordEdit.getText().toString();
                    resetPswInput.newpassword = newPasswordEdit.getText().toString();
                    submitResetPsw(resetPswInput);
                }
                break;
        }
    }

    private void submitResetPsw(StudentResetPswInput resetPswInput) {
        showLoading(R.string.loading);
        ApiProvider.getMeApi().onStuResetPsw(resetPswInput.toMap()).subscribe(new ResponseSubscriber() {
            public void handleResult(StatusCode result) {
                dismissLoading();
                if (result.getRetcode() != 0) {
                    // The server message is shown as is, with no fallback text when it is empty.
                    ToastUtils.showToast(getApplicationContext(), result.getMsg());
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.reset_psw_success);
                    Intent intent = new Intent(StudentResetPswActivity.this, AccessActivity.class);
                    // Clearing the stored session key and device token logs the user out locally
                    // before AccessActivity opens.
                    PrefsUtils.putString(getApplicationContext(), Constants.PrefKeys.sessionKey, "");
                    AppState.deviceToken = "";
                    setResult(1);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                ToastUtils.showToast(getApplicationContext(), R.string.reset_failed);
            }

            @Override
            public void onNext(Object o) {
                // Each emitted item is cast to StatusCode, so any other type throws here.
                handleResult((StatusCode) o);
            }
        });
    }
}
