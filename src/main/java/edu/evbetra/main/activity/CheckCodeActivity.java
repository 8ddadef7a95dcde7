/*
 * Screen where a student enters a class code to register. The title bar replaces the back arrow
 * with a text back link, and the confirm button checks the input locally before sending it through
 * ApiClient on an IO thread, with the result delivered on the main thread to
 * CheckClassCodeSubscriber.
 */
package edu.evbetra.main.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.library.d.NetworkUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.c.ApiClient;
import edu.evbetra.student.model.StuCheckClassCodeInput;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CheckCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    EditText codeEdit;
    private Button confirmButton;
    private int checkType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_checkcode;
    }

    @Override
    protected void initTitle() {
        // The image arrow is hidden and a text back link is shown instead, which behaves like the
        // system back key.
        findViewById(R.id.student_title_back_img).setVisibility(View.INVISIBLE);
        TextView back = (TextView) findViewById(R.id.student_title_back);
        back.setVisibility(View.VISIBLE);
        back.setText(getString(R.string.back));
        back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.student_title_content)).setText(getString(R.string.login_inside_register));
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(edu.evbetra.library.R.id.text);
        codeEdit = (EditText) findViewById(R.id.checkcode);
        // Focus starts in the code field so the keyboard targets it.
        codeEdit.requestFocus();
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        
    }

    @Override
    protected void onPostInit(Bundle savedInstanceState) {
        super.onPostInit(savedInstanceState);
        // After base initialisation the field is cleared, the title and button background are set,
        // and checkType is fixed at 2.
        checkType = 2;
        codeEdit.setText("");
        titleView.setText(R.string.stu_check_class_code);
        confirmButton.setBackgroundResource(R.drawable.register_check_code_confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                submitCode();
                break;
            default:
                break;
        }
    }

    public void submitCode() {
        String code = codeEdit.getText().toString();
        // An empty code stops with a toast before any network check; a non-empty code is sent
        // exactly as typed, spaces included.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.checkcode_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        StuCheckClassCodeInput input = new StuCheckClassCodeInput();
        input.code = code;
        checkClassCode(input);
    }

    private void checkClassCode(StuCheckClassCodeInput input) {
        // The request map comes from the input object; the call runs on the IO scheduler and its
        // result is observed on the main thread.
        ApiClient.getInstance().checkClassCode(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CheckClassCodeSubscriber(this));
    }
}
