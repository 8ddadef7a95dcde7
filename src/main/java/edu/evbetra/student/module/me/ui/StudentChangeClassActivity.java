/*
 * Joins or changes the student's class by code. The trimmed code is confirmed in a dialog and then
 * sent through LoginHelper.changeClass. When the callback arrives, a retail student is logged out
 * and the app exits. Any other student gets the new school, grade and class copied into the shared
 * login response before the screen closes. isRetail is read once in initViews and decides both the
 * dialog text and the outcome.
 */
package edu.evbetra.student.module.me.ui;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import edu.evbetra.library.utils.CommonUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.CommonDialog;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.StudentLoginResponse;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.response.ChangeClassResponse;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.LoginHelper;

public class StudentChangeClassActivity extends BaseActivity implements View.OnClickListener {
    private EditText classCodeInput;
    private Button confirmButton;

    // 是否为散户学生
    private boolean isRetail;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_change_class;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.student_title_content)).setText(R.string.change_stu_class);
    }

    @Override
    protected void loadData() {
        classCodeInput = (EditText) findViewById(R.id.class_code_input);
        // setFilters replaces any filters from the layout, so the emoji filter is the only one on
        // this field.
        InputFilter filter = CommonUtils.getEmojiFilter(this);
        classCodeInput.setFilters(new InputFilter[]{filter});
        confirmButton = (Button) findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        isRetail = AppState.getLoginResponse().isRetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_confirm:
                // Trimming makes a code of only spaces count as empty, so it shows the
                // code-not-null toast instead of the dialog.
                final String code = classCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(getApplicationContext(), R.string.code_not_null);
                } else {
                    CommonDialog.Builder builder = new CommonDialog.Builder(this);
                    String message = getString(R.string.stu_join_class);
                    // Students with unknown grade and class, and retail students, get the title
                    // with an empty message.
                    if (AppUtils.isUnknownGradeAndClass(this) || isRetail) {
                        message = "";
                    }
                    builder.setTitle(getString(R.string.confirm_join_class))
                            .setMessage(message)
                            .setConfirmButton(R.string.yes, (dialog, which) -> {
                                LoginHelper.changeClass(code, (response) -> {
                                    // Retail students are logged out and the app exits; all others
                                    // have the response saved.
                                    if (isRetail) {
                                        AppUtils.logoutAndExit(getHostActivity());
                                    } else {
                                        saveClassChange(response);
                                    }
                                });
                                // The dialog closes right away; the outcome is handled in the
                                // changeClass callback.
                                dialog.dismiss();
                            })
                            .setCancelButton(R.string.no, (dialog, which) -> dialog.dismiss());
                    CommonDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the school, grade and class names and ids into the same login response object, saves
     * it through AppState, then calls triggerUpdate on it and closes the screen. Other fields of
     * the login response stay as they were.
     */
    private void saveClassChange(ChangeClassResponse response) {
        StudentLoginResponse studentLoginResponse = AppState.getLoginResponse();
        studentLoginResponse.schoolname = response.schoolname;
        studentLoginResponse.gradename = response.gradename;
        studentLoginResponse.classname = response.classname;

        studentLoginResponse.schoolid = response.school_id;
        studentLoginResponse.classid = response.class_id;
        studentLoginResponse.gradeid = response.grade_id;
        AppState.setLoginResponse(studentLoginResponse);
        // trigger Update
        studentLoginResponse.triggerUpdate();

        finish();
    }
}
