/*
 * Collects a check code and a new password entered twice for a given user name, and submits them
 * to the server's reset endpoint. A 60-second countdown starts on entry and keeps the resend link
 * disabled. Each successful resend restarts the same timer. Confirm runs local checks (all fields
 * filled, length 6 to 20, both entries equal) before the request. On success it shows a toast and,
 * a second later, opens AccessActivity and finishes. Server errors and failures appear in
 * errorText or as toasts.
 */
package edu.evbetra.student.module.main.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.entity.StatusCode;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.ResponseSubscriber;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{
    private EditText newPasswordInput, confirmPasswordInput, checkCodeInput;
    private TextView resendText;
    private TextView errorText;
    private TextView userNameLabel;
    private Button confirmButton;
    /**
     * One timer serves both the countdown on entry and the countdown after each successful resend.
     * It is cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    private String userName;

    /**
     * The result is interpreted here only when AppUtils.handleStatusCode returns false. A null
     * status shows a generic error. A non-zero retcode shows the server message. Zero restarts the
     * countdown and locks the resend link.
     */
    private void sendCheckCode(String userName) {
        ApiProvider.getMeApi().fetchCodeByUserName(userName)
                .subscribe(new ResponseSubscriber() {
                    public void handleStatus(StatusCode data) {
                        if (!AppUtils.handleStatusCode(getApplicationContext(), data)) {
                            if (data == null) {
                                errorText.setText(R.string.get_check_code_error);
                            } else if (data.getRetcode() != 0) {
                                errorText.setText(data.getMsg());
                            } else {
                                countDownTimer.start();
                                resendText.setEnabled(false);
                                // The link stays black while the countdown runs. onFinish restores
                                // light blue and re-enables it.
                                resendText.setTextColor(getResources().getColor(R.color.yjyx_black));
                                errorText.setText("");
                            }
                        }
                    }

                    @Override
                    public void onNext(Object data) {
                        handleStatus((StatusCode) data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing failure only shows a toast, leaving the resend link
                        // enabled for another try.
                        ToastUtils.showToast(getApplicationContext(), R.string.get_check_code_error);
                    }
                });
    }

    /**
     * The loading indicator shown first is dismissed on both the status path and the error path,
     * so it never stays up after a reply. "reset_password" and "student" are fixed request values.
     */
    private void resetPassword(String username, String checkCode, String newPassword ) {
        showLoading(R.string.resetting);
        ApiProvider.getMeApi().onResetPassWord("reset_password", username, checkCode, newPassword, "student")
                .subscribe(new ResponseSubscriber() {
                    public void handleStatus(StatusCode data) {
                        dismissLoading();
                        if (!AppUtils.handleStatusCode(getApplicationContext(), data)) {
                            if (data == null) {
                                errorText.setText(R.string.find_password_new_password_failed);
                            } else if (data.getRetcode() != 0) {
                                errorText.setText(data.getMsg());
                            } else {
                                ToastUtils.showToast(getApplicationContext(), R.string.reset_password_success);
                                // The 1000 ms delay leaves the success toast on screen before this
                                // page is replaced.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // 跳转到接入页
                                        Intent tagetIntent = new Intent(ResetPasswordActivity.this, AccessActivity.class);
                                        startActivity(tagetIntent);
                                        // Finishing removes this page, so back from the next
                                        // screen does not return to the reset form.
                                        finish();
                                    }
                                }, 1000);
                            }
                        }
                    }

                    @Override
                    public void onNext(Object data) {
                        handleStatus((StatusCode) data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        errorText.setText(R.string.find_password_new_password_failed);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void initListeners() {
        View backImage = findViewById(R.id.student_title_back_img);
        // Hides the arrow back button and shows a text back button in its place.
        backImage.setVisibility(View.INVISIBLE);
        TextView backTextView = (TextView) findViewById(R.id.student_title_back);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setText(R.string.back);
        backTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTextView = (TextView) findViewById(R.id.student_title_content);
        titleTextView.setText(R.string.reset_password_title);
    }

    @Override
    protected void loadData() {
        userNameLabel = (TextView) findViewById(R.id.reset_password_user_name_label);
        // Only an underscore at index 4 strips the prefix. For example, "abcd_tom" is shown as
        // "tom", while "ab_tom" is shown unchanged.
        int underScore = userName.indexOf("_");
        String showUser = userName;
        if (underScore == 4) {
            showUser = userName.substring(underScore + 1);
        }
        String label = getString(R.string.reset_password_new_password_label, showUser);
        SpannableString spannableString = new SpannableString(label);
        // Colours from character 6 for the length of the shown name. This relies on the formatted
        // label placing the name at that offset, e.g. a name of 3 characters colours characters 6
        // to 8.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yjyx_light_blue)), 6, 6 + showUser.length(), 0);
        userNameLabel.setText(spannableString);
        checkCodeInput = (EditText) findViewById(R.id.reset_password_user_name);
        newPasswordInput = (EditText) findViewById(R.id.reset_password_new_password);
        newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // Leaving the field with fewer than 6 characters turns the text red, disables
                // confirm and shows a toast. Focusing the field again re-enables confirm.
                // confirmButton is assigned later in this method, before any focus event can
                // arrive.
                if (!focus) {
                    if (newPasswordInput.getText().toString().length() < 6) {
                        newPasswordInput.setTextColor(Color.RED);
                        confirmButton.setEnabled(false);
                        confirmButton.setBackgroundColor(getResources().getColor(R.color.yjyx_gray));
                        Toast.makeText(getApplicationContext(), R.string.password_length_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    newPasswordInput.setTextColor(getResources().getColor(R.color.yjyx_black));
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.drawable.checkcode_bg_pressed);
                }
            }
        });
        confirmPasswordInput = (EditText) findViewById(R.id.reset_password_new_password_confirm);
        confirmButton = (Button) findViewById(R.id.reset_password_confirm);
        errorText = (TextView) findViewById(R.id.reset_password_code_error);
        resendText = (TextView) findViewById(R.id.reset_password_code_resend);
        // The resend link stays disabled until the countdown started at the end of this method
        // finishes.
        resendText.setEnabled(false);
        resendText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Runs for 60000 ms in 1000 ms ticks. Each tick shows the whole seconds left.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 45500 ms shows 45.
                resendText.setText(getString(R.string.find_password_resend_code) + getString(R.string.down_time_count, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                resendText.setEnabled(true);
                resendText.setText(R.string.find_password_resend_code);
                resendText.setTextColor(getResources().getColor(R.color.yjyx_light_blue));
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        userName = intent.getStringExtra("username");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password_code_resend:
                // Clears any earlier error before each new attempt.
                errorText.setText("");
                sendCheckCode(userName);
                break;
            case R.id.reset_password_confirm:
                // 发送确定到服务器
                errorText.setText("");
                String newPassword = newPasswordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();
                String checkCode = checkCodeInput.getText().toString();
                // All three fields must be filled before any other check runs.
                if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)
                        || TextUtils.isEmpty(checkCode)) {
                    Toast.makeText(getApplicationContext(), R.string.reset_password_null_label,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Length must be 6 to 20 inclusive, e.g. 5 characters is rejected and 20 is
                // accepted.
                if (!(newPassword.length() >=6 && newPassword.length() <= 20)) {
                    Toast.makeText(getApplicationContext(), R.string.password_length_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A mismatch is shown inline in errorText rather than as a toast.
                if (!newPassword.equals(confirmPassword)) {
                    errorText.setText(R.string.reset_password_notequal_label);
                    return;
                }
                resetPassword(userName, checkCode, newPassword);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is created only in loadData, hence the null check. Cancelling stops ticks from
        // updating views after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only delegates to the base class.
        super.onPause();
    }
}
