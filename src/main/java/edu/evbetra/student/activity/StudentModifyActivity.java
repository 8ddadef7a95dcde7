/*
 * Edits either the student's name or phone number, chosen by the "action" extra: "name" selects
 * name mode and any other value phone mode. A name is saved directly through saveValue and
 * modifyInfo. A new phone number must first receive an SMS code (sendSmsCode) and pass
 * checkSmsCode before saveValue runs. On success the new value is returned to the caller under
 * "name" or "phone" with RESULT_OK and the screen closes. A 60 second CountDownTimer, shared by
 * initViews, sendSmsCode and onDestroy, keeps the get-code button disabled between requests.
 */
package edu.evbetra.student.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.library.utils.NetworkUtils;
import edu.evbetra.library.utils.SignUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.AlertDialogHelper;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.StudentModifyInfoInput;
import edu.evbetra.student.model.parent.CheckSmsInput;
import edu.evbetra.student.model.parent.SmscodeInput;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 学生中心 信息修改页页面
 *
 */
public class StudentModifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 当前操作
     */
    String action;

    /**
     * 输入内容
     */
    EditText inputEdit;

    /**
     * 获取验证码
     */
    TextView getCodeView;

    /**
     * 验证码输入
     */
    private EditText codeEdit;

    /**
     * 手机号
     */
    private String phoneNumber;

    @Override
    protected void loadExtras() {
        // Must be supplied: initViews calls action.equals directly, while the other checks use
        // "name".equals(action).
        action = getIntent().getStringExtra("action");
        // Current number from the caller; used only to refuse sending a code to the same number,
        // and null in name mode.
        phoneNumber = getIntent().getStringExtra("phone_number");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_modify;
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setVisibility(View.INVISIBLE);
        TextView backView = (TextView) findViewById(R.id.student_title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setText(R.string.cancel);
        backView.setOnClickListener(this);


        // Any action other than "name" gets the phone title.
        String title = "name".equals(action) ? getString(R.string.modify_name) : getString(R.string.phone);
        ((TextView) findViewById(R.id.student_title_content)).setText(title);

        TextView confirmView = (TextView) findViewById(R.id.student_title_confirm);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setText(getString(R.string.confirm));
        confirmView.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        inputEdit = (EditText) findViewById(R.id.setting_modify_edit);
        codeEdit = (EditText) findViewById(R.id.phone_code_check_value);
        getCodeView = (TextView) findViewById(R.id.phone_code_get);
        getCodeView.setOnClickListener(this);
        //拨打客服电话监听事件
        findViewById(R.id.customer_service_telephone).setOnClickListener(this);

        // Name mode hides the code section and the customer service row; phone mode leaves both as
        // the layout defines them.
        if (action.equals("name")) {
            inputEdit.setHint(R.string.modify_name_hint);
            InputFilter controlFilter = NetworkUtils.createInputFilter(this);
            inputEdit.setFilters(new InputFilter[]{controlFilter});
            inputEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear icon is shown only while the field has text.
                    if (s.length() > 0) {
                        findViewById(R.id.clear_input).setVisibility(View.VISIBLE);

                    } else {
                        findViewById(R.id.clear_input).setVisibility(View.INVISIBLE);
                    }
                }
            });
            //默认隐藏验证码验证部分
            findViewById(R.id.phone_code_check_view).setVisibility(View.GONE);

            //默认隐藏客服电话
            findViewById(R.id.rl_customer).setVisibility(View.GONE);
        } else {

            // Phone mode caps input at 11 characters with a phone keypad, matching the 11 digit
            // rule in isPhoneNumber.
            inputEdit.setHint(R.string.modify_phone_hint);
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        // 60000 ms in total with a tick every 1000 ms; it is started only after a code is sent,
        // and onFinish re-enables the button and offers a resend.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onFinish() {
                getCodeView.setEnabled(true);
                getCodeView.setTextColor(getResources().getColor(R.color.blue));
                getCodeView.setText("重新获取");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                getCodeView.setTextColor(getResources().getColor(R.color.gray));
                // Integer division truncates, so 59500 ms left shows 59 seconds.
                getCodeView.setText((millisUntilFinished / 1000) + "秒后重发");
            }
        };
    }


    /**
     * 保存新值
     */
    private void saveValue(String value) {
        StudentModifyInfoInput input = new StudentModifyInfoInput();
        // The server receives the action string unchanged as the type and the trimmed new value.
        input.type = action;
        input.value = value;
        modifyInfo(input);
    }

    /**
     * 校验短信验证码
     */
    private void verifyPhoneCode(String username, String value) {
        CheckSmsInput input = new CheckSmsInput();
        input.target = username;
        input.code = value;
        // Uses the same stype as the send request in onClick, so the check refers to the same kind
        // of code.
        input.stype = "MPASSWDCHG";
        checkSmsCode(input);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.student_title_back:
                finish();
                break;
            case R.id.phone_code_get:
                // 获取验证码
                String value = inputEdit.getText().toString();

                // Checks run in order: empty, then format, then sameness with the current number;
                // the first failure shows a toast and stops.
                if (TextUtils.isEmpty(value)) {
                    Toast.makeText(getApplicationContext(), R.string.phone_none, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isPhoneNumber(value)) {
                    Toast.makeText(getApplicationContext(), R.string.phone_number_check_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Compares trimmed strings, so the format check above has already rejected
                // untrimmed input before this point.
                if (phoneNumber != null && TextUtils.equals(value.trim(), phoneNumber.trim())) {
                    ToastUtils.show(getApplicationContext(), R.string.check_code_can_not_be_equeal);
                    return;
                }
                SmscodeInput sinput = new SmscodeInput();
                sinput.target = value;
                // The request is signed by SignUtils over a string built around the target number.
                sinput.sign = SignUtils.sign("yjyx_" + value + "_smssign");
                sinput.stype = "MPASSWDCHG";
                sendSmsCode(sinput);
                break;
            case R.id.student_title_confirm:
                // 确认修改
                String newValue = inputEdit.getText().toString().trim();
                // Name changes skip SMS verification and only need a non-blank trimmed value.
                if ("name".equals(action)) { // 修改名字，则不校验
                    if (TextUtils.isEmpty(newValue)) {
                        Toast.makeText(getApplicationContext(), R.string.student_name_blank, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    saveValue(newValue);

                } else { // 修改手机号，需要进行验证
                    // Phone changes need both a number and a code; the code is checked first and
                    // the save happens only in checkSmsCode's onNext.
                    String checkValue = codeEdit.getText().toString();
                    if (TextUtils.isEmpty(newValue) || TextUtils.isEmpty(checkValue)) {
                        Toast.makeText(getApplicationContext(), R.string.check_code_before, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    verifyPhoneCode(newValue, checkValue);
                }
                break;
            case R.id.customer_service_telephone://拨打客服电话
                // The dialog can't be dismissed by touching outside or by back, so the user must
                // answer yes or no.
                AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
                builder.setTitle("");
                builder.setMessage(getString(R.string.is_call_telephone));
                builder.setNegativeButton(R.string.no, new AlertDialogHelper.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton(R.string.yes, new AlertDialogHelper.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {

                        String phoneNumber = getResources().getString(R.string.student_customer_service_phone);
                        // ACTION_CALL dials at once without showing the dialer, which needs the
                        // CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                        startActivity(intent);
                        dialog.cancel();
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                break;
        }
    }

    private boolean isPhoneNumber(String check) {
        // Matches exactly 11 ASCII digits; 10 digits, 12 digits or any space or plus sign fail.
        Pattern p = Pattern.compile("^[\\d]{11}$");
        Matcher m = p.matcher(check);
        boolean b = m.matches();
        if (!b) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * 获取短信验证码
     */
    private void sendSmsCode(SmscodeInput input) {
        showLoading(R.string.loading);
        ApiClient.getService().getSmsCode(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoading();
                        handleError(throwable);
                    }

                    @Override
                    public void onNext(Object response) {
                        dismissLoading();
                        // The button is disabled before the timer starts, and the code input row
                        // appears only after a successful send.
                        getCodeView.setEnabled(false);
                        countDownTimer.start();
                        ToastUtils.show(getApplicationContext(), R.string.phone_code_get);
                        findViewById(R.id.phone_code_check_view).setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 修改个人资料
     */
    private void modifyInfo(StudentModifyInfoInput input) {
        showLoading(R.string.loading);
        ApiClient.getService().modifyStudentInfo(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoading();
                        handleError(throwable);
                    }

                    @Override
                    public void onNext(Object response) {
                        dismissLoading();
                        ToastUtils.show(getApplicationContext(), R.string.modify_success);
                        // The returned value is read again from the field when the response
                        // arrives, not taken from the request.
                        Intent intent = new Intent();
                        if ("name".equals(action)) {
                            intent.putExtra("name", inputEdit.getText().toString().trim());
                        } else {
                            intent.putExtra("phone", inputEdit.getText().toString().trim());
                        }
                        StudentModifyActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    CountDownTimer countDownTimer;

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching views after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 校验短信验证码
     */
    private void checkSmsCode(CheckSmsInput input) {
        showLoading(R.string.loading);
        ApiClient.getService().checkSmsCode(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoading();
                        handleError(throwable);
                    }

                    @Override
                    public void onNext(Object response) {
                        dismissLoading();
                        // Saves whatever the field holds now, trimmed, after the server has
                        // accepted the code.
                        saveValue(inputEdit.getText().toString().trim());
                    }
                });
    }
}
