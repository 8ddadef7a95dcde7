/*
 * Runs a two-step password recovery by launching itself again with a "step" extra. Step 0 asks for
 * a user name and looks it up, retrying once with a prefixed name; on success it opens step 1 with
 * the masked phone and the name that matched. Step 1 shows the phone in the label, hides the
 * input, asks the server to send a reset code, then opens ResetPasswordActivity. The confirm
 * button is disabled on each tap and enabled again when a request fails or the lookup finishes.
 */
package edu.evbetra.student.activity;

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
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.User;
import edu.evbetra.student.model.output.BaseOutput;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    private String titleText;
    /**
     * 0 for the user-name step and 1 for the reset-code step; it is read from the intent and
     * defaults to 0.
     */
    private int step;
    private String phone;
    Button confirmButton;

    /**
     * Lookup prefix state: 0 while the plain name is being tried, 2 once the prefixed retry has
     * been sent.
     */
    private int prefixMode;
    private TextView userNameLabel;
    private EditText userNameInput;
    private View inputView;
    private SpannableString labelText;
    /**
     * Set only in step 1, from the name under which step 0 found the account, which may carry the
     * prefix.
     */
    String username;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    protected void initData() {
        // titleText and labelText prepared here are read by initTitle and initViews.
        Intent intent = getIntent();
        step = intent.getIntExtra("step", 0);
        if (1 == step) { // 第二步 获取验证码
            phone = intent.getStringExtra("phone");
            labelText = new SpannableString(
                    getString(R.string.find_password_phone_label, phone));
            // Colors characters 9 to 19 of the formatted label; the string must be at least 20
            // characters long or setSpan throws.
            labelText.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.yjyx_light_blue)),
                    9, 20, 0);
            titleText = getString(R.string.find_password_get_code_title);
            username = intent.getStringExtra("username");
        } else { // 第一步 验证用户名
            labelText = new SpannableString(getString(R.string.find_password_input_label));
            titleText = getString(R.string.find_password_title_user);
        }
    }

    @Override
    protected void initTitle() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.student_title_content)).setText(titleText);
    }

    @Override
    protected void initViews() {
        userNameLabel = (TextView) findViewById(R.id.find_password_user_name_label);
        if (step == 1) {
            userNameLabel.setVisibility(View.VISIBLE);
        }
        userNameInput = (EditText) findViewById(R.id.find_password_user_name);
        inputView = findViewById(R.id.view_input);
        confirmButton = (Button) findViewById(R.id.find_password_confirm);
        confirmButton.setOnClickListener(this);

        userNameLabel.setText(labelText);
        if (1 == step) {
            // Step 1 needs no typed input, so the edit area is hidden and the button requests the
            // code instead.
            inputView.setVisibility(View.GONE);
            confirmButton.setText(R.string.find_password_button_code_find);
        } else {
            prefixMode = 0;
            confirmButton.setText(R.string.confirm);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_password_confirm:
                // Blocks double taps while a request is in flight; every failure path below makes
                // the button clickable again.
                v.setClickable(false);
                switch (step) {
                    case 0: {
                        String username = userNameInput.getText().toString();
                        if (!TextUtils.isEmpty(username)) {
                            // Each attempt starts with the plain name; checkUser retries once
                            // with the prefixed name if the plain one is not found.
                            prefixMode = 0;
                            checkUser(username);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.find_password_user_blank, Toast.LENGTH_SHORT).show();
                            // Re-enabled at once, since no request will follow.
                            v.setClickable(true);
                        }
                        break;
                    }
                    case 1:
                        // Uses the name field passed in the intent, not the text box, which is
                        // hidden in this step.
                        sendResetCode(username);
                        break;
                }
        }
    }

    private void checkUser(final String username) {
        // Results are delivered on the main thread, so the callbacks can touch views and start
        // activities directly.
        ApiClient.getInstance().findUser(username).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseOutput<User>>() {
                               @Override
                               public void onCompleted() {
                               }

                               @Override
                               public void onError(Throwable e) {
                                   Toast.makeText(getApplicationContext(), R.string.err_msg,
                                           Toast.LENGTH_SHORT).show();
                                   // A network error re-enables the button so the user can try
                                   // again.
                                   confirmButton.setClickable(true);
                               }

                               @Override
                               public void onNext(BaseOutput<User> data) {
                                   // Status 0 means the account exists, and data.data then carries
                                   // its phone.
                                   if (data.status == 0) {
                                       String maskedPhone = data.data.phone;
                                       if (maskedPhone != null && maskedPhone.length() >= 7) {
                                           // Keeps the first three characters and everything from
                                           // index 7, replacing indexes 3 to 6: 12345678901
                                           // becomes 123****8901. Values shorter than 7 characters
                                           // pass through unmasked.
                                           maskedPhone = maskedPhone.substring(0, 3) + "****" + maskedPhone.substring(7);
                                       }
                                       Intent intent = new Intent(FindPasswordActivity.this, FindPasswordActivity.class);
                                       intent.putExtra("step", 1);
                                       intent.putExtra("phone", maskedPhone);
                                       intent.putExtra("username", username);
                                       startActivity(intent);
                                       confirmButton.setClickable(true);
                                   } else if (prefixMode == 0) { // 未找到账号信息，则以带前缀的账号再查一次
                                       // Setting 2 before the call sends the retry's own not-found
                                       // reply to the error branch, so each tap runs at most two
                                       // lookups.
                                       prefixMode = 2;
                                       checkUser("4*#*_" + username);
                                   } else {                     // 未查到，做错误提示
                                       Toast.makeText(getApplicationContext(), R.string.find_password_user_none, Toast.LENGTH_SHORT).show();
                                       confirmButton.setClickable(true);
                                   }
                               }
                           }
                );
    }

    private void sendResetCode(final String username) {
        // Asks the server to send a code for the name found in step 0.
        ApiClient.getInstance().getResetCode(username).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseOutput<String>>() {
                               @Override
                               public void onCompleted() {
                               }

                               @Override
                               public void onError(Throwable e) {
                                   ToastUtils.show(getApplicationContext(), R.string.err_msg);
                                   confirmButton.setClickable(true);
                               }

                               @Override
                               public void onNext(BaseOutput<String> data) {
                                   if (data.status == 0) { // 验证码发送成功
                                       Intent intent = new Intent(FindPasswordActivity.this, ResetPasswordActivity.class);
                                       intent.putExtra("username", username);
                                       // phone is the masked number received from step 0.
                                       intent.putExtra("phone", phone);
                                       startActivity(intent);
                                   } else {
                                       // A non-zero status shows the server's info text and
                                       // re-enables the button for another try.
                                       ToastUtils.show(getApplicationContext(), data.info);
                                       confirmButton.setClickable(true);
                                   }
                               }
                           }
                );
    }
}
