/*
 * Lets a student join another class by typing a class code. The confirm button trims the code and
 * rejects an empty one with a toast. Otherwise it asks for confirmation in a dialog whose positive
 * listener receives the code. joinClass then sends a StudentChangeClassInput through
 * ApiClient.changeClass, and JoinClassSubscriber reads the reply on the main thread.
 */
package edu.evbetra.student.activity;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import edu.evbetra.library.util.NetworkUtils;
import edu.evbetra.library.util.ToastUtils;
import edu.evbetra.library.view.AlertDialogHelper;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.common.CollectionUtils;
import edu.evbetra.student.model.StudentChangeClassInput;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 更改班级界面
 */
public class StudentChangeClassActivity extends BaseActivity implements View.OnClickListener {
    private EditText classCodeInput;
    private Button confirmButton;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_change_class;
    }

    @Override
    protected void readIntentExtras() {

    }

    @Override
    protected void initTitle() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new ChangeClassBackListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.change_stu_class);
    }

    @Override
    protected void initViews() {
        classCodeInput = (EditText) findViewById(R.id.class_code_input);
        // Every edit passes through the filter from NetworkUtils.createInputFilter, so anything it
        // rejects never reaches the code read on confirm.
        classCodeInput.setFilters(new InputFilter[]{NetworkUtils.createInputFilter(this)});
        confirmButton = (Button) findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_confirm:
                // Trimming first means input made only of spaces counts as empty and gets the
                // toast.
                String codeText = classCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(codeText)) {
                    ToastUtils.show(getApplicationContext(), R.string.code_not_null);
                } else {
                    AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(this);
                    String msg = getString(R.string.stu_join_class);
                    // When CollectionUtils.shouldHideJoinHint returns true, the dialog keeps its
                    // title but shows no message text.
                    if (CollectionUtils.shouldHideJoinHint(this)) msg = "";
                    builder.setTitle(getString(R.string.confirm_join_class))
                            .setMessage(msg)
                            .setPositiveButton(R.string.yes, new ConfirmJoinListener(this, codeText))
                            .setNegativeButton(R.string.no, new CancelJoinListener(this));
                    builder.create().show();
                }
                break;

        }
    }

    private void joinClass(StudentChangeClassInput classInput) {
        // The progress dialog is shown before the call; the request runs on an IO thread and
        // JoinClassSubscriber handles the outcome on the main thread.
        showProgressDialog(R.string.loading);
        ApiClient.getInstance().changeClass(classInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new JoinClassSubscriber(this));
    }
}
