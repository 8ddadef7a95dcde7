/*
 * Runs the first two steps of password recovery in two instances of this same activity, told apart
 * by the step extra. At step 0 the user types a username; checkUser looks up its phone and, on
 * success, starts a new instance at step 1 carrying the username and phone. At step 1 the input is
 * hidden, a label shows the phone, and the button calls requestResetCode, which on success opens
 * ResetPasswordActivity and finishes. initViews must run before initListeners and loadData,
 * because it sets the step, title, phoneLabel and username that those methods read.
 */
package edu.evbetra.student.module.main.ui;

import android.content.Intent;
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

/**
 * 找回登录密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameInput;
    private Button confirmButton;
    private TextView usernameLabel;
    private View inputView;

    /**
     * onClick makes the confirm button unclickable. Every outcome here that
     * AppUtils.handleStatusCode leaves to this code turns it back on, while a response the handler
     * reports as handled leaves it off.
     */
    private void checkUser(final String userName) {
        ApiProvider.getMeApi().fetchPhoneByUserName(userName)
                .subscribe(new ResponseSubscriber() {

                    public void onResponse(StatusCode response) {
                        if (!AppUtils.handleStatusCode(getApplicationContext(), response)) {
                            confirmButton.setClickable(true);
                            // A nonzero retcode means the lookup failed; only retcode 0 moves on
                            // to step 1.
                            if (response.getRetcode() != 0) {
                                ToastUtils.showToast(getApplicationContext(), R.string.find_password_check_user_failed);
                            } else {
                                // The step 0 screen is not finished, so going back from step 1
                                // returns to the username input.
                                Intent intent = new Intent(FindPasswordActivity.this, FindPasswordActivity.class);
                                intent.putExtra("username", userName);
                                intent.putExtra("phone", response.getPhone());
                                intent.putExtra("step", 1);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        confirmButton.setClickable(true);
                        ToastUtils.showToast(getApplicationContext(), R.string.find_password_check_user_failed);
                    }

                    @Override
                    public void onNext(Object o) {
                        // Each emitted item is cast to StatusCode and routed to onResponse.
                        onResponse((StatusCode) o);
                    }
                });

    }

    /**
     * Follows the same pattern as checkUser, but a nonzero retcode shows the server's own message
     * instead of a fixed string.
     */
    private void requestResetCode(final String userName) {
        ApiProvider.getMeApi().fetchCodeByUserName(userName)
                .subscribe(new ResponseSubscriber() {
                    public void onResponse(StatusCode codeInfo) {
                        if (!AppUtils.handleStatusCode(getApplicationContext(), codeInfo)) {
                            confirmButton.setClickable(true);
                            if (codeInfo.getRetcode() != 0) {
                                ToastUtils.showToast(getApplicationContext(), codeInfo.getMsg());
                            } else {
                                Intent intent = new Intent(FindPasswordActivity.this, ResetPasswordActivity.class);
                                intent.putExtra("username", username);
                                startActivity(intent);
                                // This step 1 screen finishes, so going back from the reset screen
                                // lands on the step 0 screen still below it.
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        confirmButton.setClickable(true);
                        ToastUtils.showToast(getApplicationContext(), R.string.get_check_code_error);
                    }

                    @Override
                    public void onNext(Object o) {
                        onResponse((StatusCode) o);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.student_title_content)).setText(title);
    }

    private String username;

    @Override
    protected void loadData() {
        usernameLabel = (TextView) findViewById(R.id.find_password_user_name_label);
        if (step == 1) {
            usernameLabel.setVisibility(View.VISIBLE);
        }
        usernameInput = (EditText) findViewById(R.id.find_password_user_name);
        inputView = findViewById(R.id.view_input);
        confirmButton = (Button) findViewById(R.id.find_password_confirm);
        confirmButton.setOnClickListener(this);
        // At step 0, phoneLabel holds the input prompt; at step 1 it holds the colored phone text
        // built in initViews.
        usernameLabel.setText(phoneLabel);
        // At step 1 the username comes from the intent, so the input area is hidden and the button
        // requests the code instead.
        if (1 == step) {
            inputView.setVisibility(View.GONE);
            confirmButton.setText(R.string.find_password_button_code_find);
        } else {
            confirmButton.setText(R.string.confirm);
        }
    }


    private SpannableString phoneLabel;
    private String title;
    private String phone;

    @Override
    protected void initViews() {
        // A missing extra defaults to 0, so a plain launch starts at the username step.
        step = getIntent().getIntExtra("step", 0);
        if (1 == step) {
            phone = getIntent().getStringExtra("phone");
            phoneLabel = new SpannableString(this.getString(R.string.find_password_phone_label, phone));
            // Colors the characters from index 9 up to, but not including, index 20 of the
            // formatted label. The label must be at least 20 characters long for setSpan to accept
            // this range.
            phoneLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yjyx_light_blue)), 9, 20, 0);
            title = getString(R.string.find_password_get_code_title);
            username = getIntent().getStringExtra("username");
        } else {
            phoneLabel = new SpannableString(getString(R.string.find_password_input_label));
            title = getString(R.string.find_password_title_user);
        }
    }

    private int step;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_password_confirm:
                // The button is disabled at once so repeated taps cannot start a second request.
                // The callbacks and the blank-name branch turn it back on.
                v.setClickable(false);
                switch (step) {
                    case 0: {
                        // At step 0 the username is read from the input box, while step 1 uses the
                        // username field filled from the intent.
                        String username = usernameInput.getText().toString();
                        if (!TextUtils.isEmpty(username)) {
                            checkUser(username);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.find_password_user_blank, Toast.LENGTH_SHORT).show();
                            v.setClickable(true);
                        }
                        break;
                    }
                    case 1:
                        requestResetCode(username);
                        break;
                }
                break;
        }
    }
}
