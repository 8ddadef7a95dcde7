/*
 * Changes a student's password from three fields. The title bar's confirm text calls onClick,
 * which checks the trimmed old, new and confirm values in a fixed order. Only when every check
 * passes does it send the request through resetPasswordRequest, and the screen closes on success.
 * The focus listeners on the new and confirm fields only show early toasts and never block the
 * submit.
 */
package edu.evbetra.student.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import edu.evbetra.library.util.ToastUtils;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.StudentResetPswInput;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 学生重置密码
 */
public class StudentResetPswActivity extends BaseActivity implements View.OnClickListener{

	EditText oldPasswordEdit;//原有密码
	EditText newPasswordEdit;//新密码
	EditText confirmPasswordEdit;//密码确认

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.student_activity_reset_password;
	}

	@Override
	protected void initTitleBar() {
		// Swaps the back arrow for a visible cancel text that closes the screen, and turns the
		// confirm text into the submit button handled by onClick.
		findViewById(R.id.student_title_back_img).setVisibility(View.INVISIBLE);
		TextView cancelText = (TextView) findViewById(R.id.student_title_back);
		cancelText.setVisibility(View.VISIBLE);
		cancelText.setText(R.string.cancel);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localFinish();
			}
		});
		TextView textView = (TextView) findViewById(R.id.student_title_content);
		textView.setText(R.string.reset_password);
		TextView okText = (TextView) findViewById(R.id.student_title_confirm);
		okText.setVisibility(View.VISIBLE);
		okText.setText(R.string.confirm);
		okText.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		oldPasswordEdit = (EditText) findViewById(R.id.old_password_edittext);
		newPasswordEdit = (EditText) findViewById(R.id.new_password_edittext);
		newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String newpsw = newPasswordEdit.getText().toString();
					// Also runs on an empty field, since length 0 is below 6, so leaving the field
					// blank shows the length toast.
					if (newpsw.length() < 6 || newpsw.length() > 20){
						ToastUtils.show(getApplicationContext(), R.string.password_length_error);
					}
				}
			}
		});
		confirmPasswordEdit = (EditText)findViewById(R.id.confirm_password);
		confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus){
					String psw = newPasswordEdit.getText().toString();
					String confirmPsw = confirmPasswordEdit.getText().toString();
					// Compares the untrimmed texts as typed, unlike the trimmed comparison done on
					// submit.
					if (!confirmPsw.equals(psw)){
						ToastUtils.show(getApplicationContext(), R.string.password_not_consistent);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.student_title_confirm:
				String oldpsw = oldPasswordEdit.getText().toString().trim();
				String newpsw = newPasswordEdit.getText().toString().trim();
				String confirmpsw = confirmPasswordEdit.getText().toString().trim();
				// Reports only the first failing check, in this order: new empty, new length, old
				// empty, old equal to new, new not equal to confirm.
				if (TextUtils.isEmpty(newpsw)){
					ToastUtils.show(getApplicationContext(), R.string.input_new_password);
				}else if (newpsw.length() < 6 && newpsw.length() > 0 || newpsw.length() > 20){
					ToastUtils.show(getApplicationContext(), R.string.password_length_error);
				}else if (TextUtils.isEmpty(oldpsw)){
					ToastUtils.show(getApplicationContext(), R.string.old_password_null);
				}else if (oldpsw.equals(newpsw)){
					ToastUtils.show(getApplicationContext(), R.string.newpsw_equals_oldpsw);
				}else if (!newpsw.equals(confirmpsw)){
					ToastUtils.show(getApplicationContext(), R.string.password_not_consistent);
				}else {
					StudentResetPswInput input = new StudentResetPswInput();
					// The request carries the raw field text, not the trimmed values checked
					// above.
					input.oldpassword = oldPasswordEdit.getText().toString();
					input.newpassword = newPasswordEdit.getText().toString();
					resetPasswordRequest(input);
				}
				break;
			default:
				break;
		}
	}

	private void resetPasswordRequest(StudentResetPswInput input) {
		showLoadingDialog(R.string.loading);
		ApiClient.getService().resetPassword(input.toMap())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new AbsGsonSubscriber<Base>() {
					@Override
					protected void onSuccess(Base baseData) {
						// The screen closes only on success; on failure it stays open with the
						// entered values.
						localFinish();
					}
				});
	}
}
