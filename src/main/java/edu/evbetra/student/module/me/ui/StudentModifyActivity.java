/*
 * Edits either the student's name or phone number on one screen, chosen by the "action" intent
 * extra: "name" shows an emoji-filtered text field cut to 10 characters, and any other value shows
 * an 11-digit phone field with SMS-code entry and a customer-service call link. initViews must
 * fill action and the old phone number before initListeners and loadData read them. Confirm
 * validates the input, runs an SMS-code check for phone changes, then builds a
 * StudentModifyInfoInput and posts it. On success the cached login response is updated and the new
 * value is returned to the caller under the action key.
 */
package edu.evbetra.student.module.me.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.library.utils.CommonUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.CommonDialog;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.entity.StatusCode;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.StudentModifyInfoInput;
import edu.evbetra.student.utils.ResponseSubscriber;
import edu.evbetra.student.utils.SmsCodeHelper;
import edu.evbetra.student.view.CountDownButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StudentModifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Either "name" or any other value, which is treated as the phone case; it is also sent as the
     * request type and used as the result extra key.
     */
    private String action;
    private EditText inputEdit;
    private EditText codeEdit;
    private CountDownButton codeButton;
    /**
     * Phone number passed in by the caller, set to an empty string when the extra is absent so the
     * trim comparison in onClick cannot hit null; a new number equal to it is refused before a
     * code is sent.
     */
    private String phoneNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_modify;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setVisibility(View.INVISIBLE);
        TextView backView = ((TextView) findViewById(R.id.student_title_back));
        backView.setVisibility(View.VISIBLE);
        backView.setText(R.string.cancel);
        backView.setOnClickListener(this);

        // Any action other than "name" gets the phone title.
        String title = "name".equals(action) ? getString(R.string.modify_name) : getString(R.string.phone);
        TextView titleView = (TextView) findViewById(R.id.student_title_content);
        titleView.setText(title);

        TextView confirmTxt = ((TextView) findViewById(R.id.student_title_confirm));
        confirmTxt.setVisibility(View.VISIBLE);
        confirmTxt.setText(getString(R.string.confirm));
        confirmTxt.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        inputEdit = (EditText) findViewById(R.id.setting_modify_edit);
        codeEdit = (EditText) findViewById(R.id.phone_code_check_value);
        codeButton = (CountDownButton) findViewById(R.id.phone_code_get);
        codeButton.setOnClickListener(this);
        findViewById(R.id.customer_service_telephone).setOnClickListener(this);
        // Uses action.equals, so the caller must send the "action" extra or this line throws.
        if (action.equals("name")) {
            inputEdit.setHint(R.string.modify_name_hint);
            InputFilter emoji = CommonUtils.getEmojiFilter(this);
            inputEdit.setFilters(new InputFilter[]{emoji});
            inputEdit.addTextChangedListener(new TextWatcher() {
                private int currentLength = 0;
                private int selectionEnd = 0;
                private int maxLength = 10;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Moves the cursor to the end on every change, so the deletion in
                    // afterTextChanged always runs from maxLength to the end of the text.
                    inputEdit.setSelection(inputEdit.length());
                    currentLength = inputEdit.length();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // cut the name back to the maximum length
                    if (currentLength > maxLength) {
                        selectionEnd = inputEdit.getSelectionEnd();
                        // Example: typing an 11th character gives currentLength 11 and selection
                        // end 11, so delete(10, 11) drops it and leaves 10 characters; a paste
                        // reaching 14 characters is cut the same way with delete(10, 14).
                        s.delete(maxLength, selectionEnd);
                    }
                }
            });
            // The name form needs no SMS code and no customer-service row, so both are removed
            // from the layout.
            findViewById(R.id.phone_code_check_view).setVisibility(View.GONE);
            findViewById(R.id.rl_customer).setVisibility(View.GONE);
        } else {
            inputEdit.setHint(R.string.modify_phone_hint);
            // The 11-character limit matches the 11-digit rule in isValidPhone.
            InputFilter length = new InputFilter.LengthFilter(11);
            inputEdit.setFilters(new InputFilter[]{length});
            inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    @Override
    protected void initViews() {
        action = getIntent().getStringExtra("action");
        phoneNumber = getIntent().getStringExtra("phone_number");
        if (phoneNumber == null) {
            phoneNumber = "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.student_title_back:
                finish();
                break;
            case R.id.student_title_confirm:
                String input = inputEdit.getText().toString().trim();
                if ("name".equals(action)) {
                    if (TextUtils.isEmpty(input)) {
                        Toast.makeText(getApplicationContext(), R.string.student_name_blank, Toast.LENGTH_SHORT).show();
                    } else {
                        modifyField(input);
                    }
                } else {
                    // The SMS code is taken untrimmed, while the phone or name input above is
                    // trimmed.
                    String code = codeEdit.getText().toString();
                    if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(code)) {
                        // Submission for a phone change happens only inside the callback passed to
                        // checkSmsCode, not directly here.
                        SmsCodeHelper.checkSmsCode(input, code, response -> modifyField(input));
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.check_code_before, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.customer_service_telephone:
                CommonDialog.Builder builder = new CommonDialog.Builder(this);
                builder.setTitle("");
                builder.setMessage(getString(R.string.is_call_telephone));
                builder.setCancelButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setConfirmButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // places the call.
                        Intent intent = new Intent("android.intent.action.DIAL",
                                Uri.parse("tel:" + getString(R.string.telephone)));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                // With both flags off, only the yes and no buttons close this dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.phone_code_get:
                // This local shadows the field, which is why the comparison below uses
                // this.phoneNumber; the empty and format checks run on the untrimmed text.
                String phoneNumber = inputEdit.getText().toString();//手机号
                if (TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(getApplicationContext(), R.string.phone_none, Toast.LENGTH_SHORT).show();
                } else if (!isValidPhone(phoneNumber)) {
                    Toast.makeText(getApplicationContext(), R.string.phone_number_check_error, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(phoneNumber.trim(), this.phoneNumber.trim())) {
                    ToastUtils.showToast(getApplicationContext(), R.string.check_code_can_not_be_equeal);
                } else {
                    // The success callback does nothing; the error callback stops the countdown so
                    // the button can be used again, while the countdown itself starts right away
                    // without waiting for the reply.
                    SmsCodeHelper.sendSmsCodeWithVersion(phoneNumber, response -> {
                    }, throwable -> codeButton.stopCountDown(), 1);
                    codeButton.startCountDown();
                }
                break;
        }
    }

    private boolean isValidPhone(String phoneNumber) {
        // Matches exactly 11 ASCII digits: "12345678901" passes, while a 10-digit string, a
        // leading "+" or an inner space fails.
        Pattern pattern = Pattern.compile("^[\\d]{11}$");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    private void modifyField(String input) {
        StudentModifyInfoInput info = new StudentModifyInfoInput();
        // The action string doubles as the field type the server is asked to change.
        info.type = action;
        info.value = input;
        submitModifyInfo(info);
    }

    private void submitModifyInfo(StudentModifyInfoInput info) {
        showLoading(R.string.loading);
        ApiProvider.getMeApi().onModifyStuInfo(info.toMap()).subscribe(new ResponseSubscriber() {
            public void handleResult(StatusCode result) {
                dismissLoading();
                if (result.getRetcode() != 0) {
                    ToastUtils.showToast(getApplicationContext(),
                            TextUtils.isEmpty(result.getMsg()) ? getString(R.string.modify_fail) : result.getMsg());
                } else {
                    // The cached value and the result are taken from the trimmed edit text as it
                    // stands now, not from info.value.
                    String input = inputEdit.getText().toString().trim();
                    // Any action other than "phone" writes to realname.
                    if ("phone".equals(action)) {
                        AppState.getLoginResponse().phonenumber = input;
                    } else {
                        AppState.getLoginResponse().realname = input;
                    }
                    // Returns result code 1 with an extra keyed by action, for example "name"
                    // mapped to the new name.
                    setResult(1, new Intent().putExtra(action, input));
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                // Network or stream errors show only the generic failure message.
                ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
            }

            @Override
            public void onNext(Object o) {
                // Each emitted item is cast to StatusCode, so any other type throws here.
                handleResult((StatusCode) o);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops any running countdown before the activity is torn down.
        codeButton.stopCountDown();
        super.onDestroy();
    }
}
