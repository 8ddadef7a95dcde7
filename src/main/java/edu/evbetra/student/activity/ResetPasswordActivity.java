/*
 * Second step of a password reset: it shows the account name highlighted in a label, collects a
 * code and a new password entered twice, checks them and sends the reset request. A 60-second
 * ResendCountDownTimer starts with the screen while the resend link starts disabled. Both the
 * confirm button and the resend link go through onClick, and requests run on the io scheduler with
 * results handled on the main thread by their subscribers.
 */
package edu.evbetra.student.activity;

import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private String username;

    /**
     * Despite its name, this field supplies the code that onClick sends with the reset request.
     */
    private EditText userNameInput;

    private TextView userNameLabel;

    EditText newPasswordInput;

    private EditText confirmPasswordInput;

    TextView resendView;
    TextView errorView;

    Button confirmButton;
    CountDownTimer countDownTimer;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void readIntentData() {
        username = getIntent().getStringExtra("username");
    }

    @Override
    protected void initTitle() {
        findViewById(R.id.student_title_back_img).setVisibility(View.INVISIBLE);
        TextView back = (TextView) findViewById(R.id.student_title_back);
        back.setVisibility(View.VISIBLE);
        back.setText(R.string.back);
        back.setOnClickListener(new BackClickListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.reset_password_title);
    }

    @Override
    protected void initViews() {
        userNameLabel = (TextView) findViewById(R.id.reset_password_user_name_label);
        // An underscore at index 4 marks a prefix that is hidden from the label: "abcd_tom" shows
        // "tom", while "ab_tom" is shown whole.
        int index = username.indexOf("_");
        String userNameTxt = username;
        if (index == 4) {
            userNameTxt = username.substring(index + 1);
        }
        SpannableString ss = new SpannableString(getString(
                R.string.reset_password_new_password_label, userNameTxt));
        // Colours the text from offset 6 over the length of the shown name, so for "tom" it covers
        // characters 6 to 9 of the formatted label.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yjyx_light_blue)), 6, 6
                + userNameTxt.length(), 0);
        userNameLabel.setText(ss);
        userNameInput = (EditText) findViewById(R.id.reset_password_user_name);
        newPasswordInput = (EditText) findViewById(R.id.reset_password_new_password);
        newPasswordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
        confirmPasswordInput = (EditText) findViewById(R.id.reset_password_new_password_confirm);
        confirmButton = (Button) findViewById(R.id.reset_password_confirm);
        errorView = (TextView) findViewById(R.id.reset_password_code_error);
        resendView = (TextView) findViewById(R.id.reset_password_code_resend);
        // The resend link starts disabled while the countdown runs.
        resendView.setEnabled(false);
        resendView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Counts down 60000 ms in 1000 ms steps and starts at once.
        countDownTimer = new ResendCountDownTimer(this, 60 * 1000, 1000);
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        // Confirm checks run in order: all three fields non-empty, password length from 6 to 20
        // inclusive, then the two passwords equal. So a 5- or 21-character password gets the
        // length toast before any comparison.
        switch (v.getId()) {
            case R.id.reset_password_confirm:
                // Clears any earlier error before the checks run.
                errorView.setText("");
                String pswd = newPasswordInput.getText().toString();
                String confirmPswd = confirmPasswordInput.getText().toString();
                String code = userNameInput.getText().toString();
                if (TextUtils.isEmpty(pswd) || TextUtils.isEmpty(confirmPswd)
                        || TextUtils.isEmpty(code)) {
                    Toast.makeText(getApplicationContext(), R.string.reset_password_null_label,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pswd.length() < 6 || pswd.length() > 20) {
                    Toast.makeText(getApplicationContext(), R.string.password_length_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pswd.equals(confirmPswd)) {
                    resetPassword(username, code, pswd);
                } else {
                    // A mismatch is shown inline in errorView, while empty fields and bad lengths
                    // use toasts.
                    errorView.setText(R.string.reset_password_notequal_label);
                }
                break;
            case R.id.reset_password_code_resend:
                errorView.setText("");
                requestResetCode(username);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no further tick or finish callbacks reach the
        // closing activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shows a loading dialog titled resetting before the request, and ResetResultSubscriber
     * receives the result on the main thread.
     */
    private void resetPassword(String username, String code, String password) {
        int titleId = R.string.resetting;
        showLoadingDialog(titleId);
        ApiClient.getInstance().resetPassword(username, code, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResetResultSubscriber(this));
    }

    /**
     * Asks the server to send a new reset code for the same username.
     */
    private void requestResetCode(String username) {
        ApiClient.getInstance().sendResetCode(username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CodeRequestSubscriber(this));
    }
}
