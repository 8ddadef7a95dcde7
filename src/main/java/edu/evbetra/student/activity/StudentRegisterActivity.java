/*
 * Registers a student into the class reached by an invite code. initData reads the code and class
 * info, and initViews wires the input filters and the checks that run when a field loses focus.
 * Tapping the code button runs checkInviteRequest; its success calls requestSmsCode, and a
 * successful send starts the 60-second countdown. Tapping confirm runs submitRegister and
 * validateInputs, then the chain verifySmsCode, checkSmsRequest and registerRequest, where each
 * server call starts the next only from onSuccess. The last step forwards the name and password to
 * the login screen. lastCheckedName is shared by the name listeners, checkUserName and
 * submitRegister so that a name rejected by the availability check is blocked.
 */
package edu.evbetra.student.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.message.PushAgent;

import edu.evbetra.YjyxApplication;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.library.util.NetworkUtils;
import edu.evbetra.library.util.SignUtils;
import edu.evbetra.library.util.ToastUtils;
import edu.evbetra.library.view.AlertDialogHelper;
import edu.evbetra.main.model.UserNameCheckInput;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.StudentCheckForRegisterInput;
import edu.evbetra.student.model.StudentRegisterInput;
import edu.evbetra.student.model.output.StuCheckClassCodeOutput;
import edu.evbetra.student.model.parent.CheckSmsInput;
import edu.evbetra.student.model.parent.SmscodeInput;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudentRegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Sent with the phone number in the invite check, and again as registerInput.code when
	 * registering.
	 */
	private String inviteCode;
	/**
	 * Must be present in the intent, because initViews reads its fields without a null check.
	 */
	private StuCheckClassCodeOutput classInfo;
	EditText nameEdit;//登陆名字
	EditText passwordEdit;//登陆密码
	EditText confirmPasswordEdit;//密码确认(重复输入)
	private EditText realNameEdit;//真实姓名
	EditText phoneEdit;//电话号码
	private EditText smsCodeEdit;//验证码

	TextView getCodeButton;//获取验证码按钮
	TextView errorText;//错误信息提示框
	private TextView schoolInfoText;//学校信息提示框

	Button confirmButton;//确定按钮

	StudentRegisterInput registerInput;
	private StudentCheckForRegisterInput checkInput;
	UserNameCheckInput userNameInput;
	CountDownTimer countDownTimer;
	/**
	 * Holds the name that the availability check rejected; an empty or null value means there is
	 * none.
	 */
	String lastCheckedName;
	String pendingName;
	/**
	 * Set only after validateInputs passes, and handed to the login screen after registration
	 * succeeds.
	 */
	String pendingPassword;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		inviteCode = intent.getStringExtra("INVITE_CODE");
		classInfo = (StuCheckClassCodeOutput) intent.getSerializableExtra("FORWARD_DATA");
		// Runs 60 seconds with one-second ticks. Each tick disables the button and shows the whole
		// seconds left: 59999 ms gives 59999 / 1000 = 59, shown as "59秒". The timer is started
		// only by sendSmsRequest and cancelled in onDestroy.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@SuppressLint("SetTextI18n")
			@Override
			public void onTick(long millisUntilFinished) {
				getCodeButton.setClickable(false);
				getCodeButton.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				// Re-enables the button and restores its label once the countdown ends.
				getCodeButton.setClickable(true);
				getCodeButton.setText(StudentRegisterActivity.this.getResources().getString(R.string
						.get_check_code));

			}
		};
	}

	@Override
	protected int getLayoutId() {
		return R.layout.student_activity_register;
	}

	@Override
	protected void initTitleBar() {
		View backArrow = findViewById(R.id.student_title_back_img);
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localFinish();
			}
		});
		TextView textView = (TextView) findViewById(R.id.student_title_content);
		textView.setText(R.string.student_register_text);
	}

	@Override
	protected void initViews() {
		checkInput = new StudentCheckForRegisterInput();
		userNameInput = new UserNameCheckInput();
		getCodeButton = (TextView) findViewById(R.id.stu_register_get_code);
		getCodeButton.setOnClickListener(this);
		findViewById(R.id.customer_service_telephone).setOnClickListener(this);

		confirmButton = (Button) findViewById(R.id.stu_confirm);
		confirmButton.setOnClickListener(this);
		schoolInfoText = (TextView) findViewById(R.id.stu_register_text);
		schoolInfoText.setText(classInfo.schoolname + ": " + classInfo.gradename + classInfo.classname);
		errorText = (TextView) findViewById(R.id.tv_error);
		nameEdit = (EditText) findViewById(R.id.stu_name_et);
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (source.toString().matches("[a-zA-Z0-9_\u4e00-\u9fa5]+")) {
					return source;
				}
				return "";
			}
		};
		nameEdit.setFilters(new InputFilter[]{filter});
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clears the remembered rejection on edits, so the focus listener checks the new
				// text again and submitRegister stops refusing it.
				if (!TextUtils.isEmpty(lastCheckedName) && (TextUtils.isEmpty(s) || !s.equals(lastCheckedName))) {
					lastCheckedName = "";
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The availability check fires when the field loses focus. It runs
		// only for trimmed names of at least 2 characters that differ from the last rejected name.
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Uses the trimmed text, so a name like " a " counts as one character and is not
				// checked.
				String name = nameEdit.getText().toString().trim();
				if (TextUtils.isEmpty(name) || name.length() < 2) {
					return;
				}
				if (!hasFocus) {
					if (TextUtils.isEmpty(lastCheckedName) || !lastCheckedName.equals(name)) {
						// userNameInput is reused for every check. checkUserName's onError reads
						// username back from it, so the value set here is what gets remembered.
						userNameInput.username = name;
						checkUserName(userNameInput);
					}
				}
			}
		});

		passwordEdit = (EditText) findViewById(R.id.stu_psw_et);
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Uses the untrimmed text here, so a name of only spaces does not trigger the
				// prompt.
				if (hasFocus) {
					if (TextUtils.isEmpty(nameEdit.getText().toString())) {
						showErrorResource(getApplicationContext(), R.string.student_input_name);
					}
				} else {
					String psw = passwordEdit.getText().toString();
					if (!TextUtils.isEmpty(psw)) {
						int pswLen = psw.length();
						// The accepted range is 6 to 20 characters inclusive: 5 or 21 characters
						// warn, and an empty field stays silent.
						if (pswLen < 6 || pswLen > 20) {
							showErrorResource(getApplicationContext(), R.string.student_password_not_valid);
						}
					}
				}
			}
		});

		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_psw_et);
		confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (TextUtils.isEmpty(nameEdit.getText().toString())) {
						showErrorResource(getApplicationContext(), R.string.student_input_name);
					}
				} else {
					String psw = passwordEdit.getText().toString();
					String realPswConfirm = confirmPasswordEdit.getText().toString();
					// Gives no verdict while the password is empty. Both the match and the
					// mismatch message go through showErrorResource, so each shows as a toast and
					// clears errorText.
					if (TextUtils.isEmpty(psw)) {
						return;
					}
					if (realPswConfirm.equals(psw)) {
						showErrorResource(getApplicationContext(), R.string.teacher_re_password_success);
					} else {
						showErrorResource(getApplicationContext(), R.string.password_not_consistent);
					}
				}
			}
		});
		realNameEdit = (EditText) findViewById(R.id.realname_et);
		realNameEdit.setFilters(new InputFilter[]{filter});
		// The real name gets the same character filter as the login name, plus a 10-character cap.
		NetworkUtils.setMaxLength(realNameEdit, 10);

		smsCodeEdit = (EditText) findViewById(R.id.stu_phone_check_code);
		phoneEdit = (EditText) findViewById(R.id.stu_phone_et);
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String phoneNumber = phoneEdit.getText().toString();
					// Only 1 to 10 characters trigger the warning and the red text; the text
					// colour is not reset anywhere in this listener.
					if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() < 11) {
						showErrorResource(getApplicationContext(), R.string.phone_number_check_error);
						phoneEdit.setTextColor(Color.RED);
					}
				}
			}
		});
	}

	/**
	 * Shows a loading dialog and asks the server whether the name is free. Success only reports
	 * that it is usable. Any error delivered to this subscriber stores the name as rejected.
	 */
	private void checkUserName(UserNameCheckInput username) {
		showLoadingDialog(R.string.checking);
		ApiClient.getService().checkUserNameAvailable(username.toMap())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new AbsGsonSubscriber<Base>() {
					@Override
					protected void onSuccess(Base baseData) {
						showErrorResource(getApplicationContext(), R.string.username_can_be_used);
					}

					@Override
					public void onError(Throwable e) {
						lastCheckedName = userNameInput.username;
						showErrorResource(getApplicationContext(), R.string.login_name_exited);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Dispatches the three clickable views: the service phone, the code request and the
		// confirm button.
		switch (v.getId()) {
			case R.id.customer_service_telephone:
				showCallDialog();
				break;
			case R.id.stu_register_get_code:
				String phoneNum = phoneEdit.getText().toString();
				// Requires at least 11 characters; longer input also passes this check.
				if (TextUtils.isEmpty(phoneNum) || phoneNum.length() < 11) {
					showErrorResource(getApplicationContext(), R.string.phone_number_check_error);
					return;
				}
				checkInput.phonenumber = phoneNum;
				checkInput.invitecode = inviteCode;
				// No SMS is requested here. The invite check runs first, and its success calls
				// requestSmsCode with this same phone number.
				checkInviteRequest(checkInput);
				break;
			case R.id.stu_confirm:
				submitRegister();
				break;
		}
	}

	public void submitRegister() {
		String name = nameEdit.getText().toString().trim();
		// Refuses a name the availability check rejected, and shows it in a formatted toast.
		if (!TextUtils.isEmpty(lastCheckedName) && lastCheckedName.equals(name)) {
			showToast(getApplicationContext(), getResources().getString(R.string.student_name_have_registered, name));
			return;
		}
		pendingName = name;
		String password = passwordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		String realName = realNameEdit.getText().toString().trim();
		String phoneNum = phoneEdit.getText().toString();
		String smsCode = smsCodeEdit.getText().toString();
		if (!validateInputs(name, password, confirmPassword,
				realName, phoneNum, smsCode)) {
			return;
		} else {
			pendingPassword = password;
		}
		// A fresh request object is built on every submit, so values from an earlier attempt are
		// not carried over.
		registerInput = new StudentRegisterInput();
		registerInput.code = inviteCode;
		registerInput.username = name;
		registerInput.realname = realName;
		registerInput.phonenumber = phoneNum;
		registerInput.password = password;
		registerInput.passwordConfirm = confirmPassword;
		registerInput.smscode = smsCode;
		registerInput.ostype = 0;
		registerInput.devicetoken = AppContext.getDeviceToken(getApplicationContext());
		// Runs on every submit that passes validation, before the network check, so it also runs
		// when offline.
		disablePush();
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			verifySmsCode(phoneNum, smsCode);
		} else {
			showErrorResource(getApplicationContext(), R.string.network_fail);
		}
	}

	private void requestSmsCode(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			showErrorResource(getApplicationContext(), R.string.phone_number_not_empty);
		} else {
			SmscodeInput smsInput = new SmscodeInput();
			smsInput.target = mobile;
			// The signature covers only the phone number wrapped in fixed text; the stype matches
			// the one used in verifySmsCode.
			smsInput.sign = SignUtils.sign("yjyx_" + mobile + "_smssign");
			smsInput.stype = "MREGISTER";
			sendSmsRequest(smsInput);
		}
	}

	private void verifySmsCode(String mobile, String code) {
		// With the empty checks in validateInputs already passed, this branch only guards direct
		// calls.
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
			showErrorResource(getApplicationContext(), R.string.check_code_before);
		} else {
			CheckSmsInput input = new CheckSmsInput();
			input.target = mobile;
			input.code = code;
			input.stype = "MREGISTER";
			checkSmsRequest(input);
		}
	}

	/**
	 * Reports only the first failing rule, in this order: name empty, name shorter than 2,
	 * password empty, confirm empty, password length outside 6 to 20, real name, phone, then SMS
	 * code. For example, name "a" with an empty password shows only the name error. Equality of
	 * password and confirm is not checked here.
	 */
	private boolean validateInputs(String name, String password, String confirmPassword,
	                               String realName, String phoneNum, String smsCode) {
		if (TextUtils.isEmpty(name)) {
			showErrorResource(getApplicationContext(), R.string.stu_loginname_not_empty);
		} else if (name.length() < 2) {
			showErrorResource(getApplicationContext(), R.string.student_login_name_error);
		} else if (TextUtils.isEmpty(password)) {
			showErrorResource(getApplicationContext(), R.string.stu_psw_not_empty);
		} else if (TextUtils.isEmpty(confirmPassword)) {
			showErrorResource(getApplicationContext(), R.string.stu_pswconfirm_not_empty);
		} else if (password.length() < 6 || password.length() > 20) {
			showErrorResource(getApplicationContext(), R.string.password_length_error);
		} else if (TextUtils.isEmpty(realName)) {
			showErrorResource(getApplicationContext(), R.string.stu_realname_not_empty);
		} else if (TextUtils.isEmpty(phoneNum)) {
			showErrorResource(getApplicationContext(), R.string.stu_phonenum_not_empty);
		} else if (TextUtils.isEmpty(smsCode)) {
			showErrorResource(getApplicationContext(), R.string.code_blank);
		} else {
			return true;
		}
		return false;
	}

	private void sendSmsRequest(SmscodeInput input) {
		showLoadingDialog(R.string.loading);
		ApiClient.getService().sendSmsCode(input.toMap())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new AbsGsonSubscriber<Base>() {
					@Override
					protected void onSuccess(Base baseData) {
						showToast(getApplicationContext(), baseData.getMsg());
						// The countdown starts only after the server accepts the send, so a failed
						// send leaves the button usable.
						countDownTimer.start();
					}
				});
	}

	private void checkSmsRequest(CheckSmsInput input) {
		showLoadingDialog(R.string.loading);
		ApiClient.getService().checkSmsCode(input.toMap())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new AbsGsonSubscriber<Base>() {
					@Override
					protected void onSuccess(Base baseData) {
						// The phone number is read from the field again when verification
						// succeeds, overwriting the value taken in submitRegister.
						registerInput.phonenumber = phoneEdit.getText().toString();
						registerRequest(registerInput);
					}
				});
	}

	private void registerRequest(StudentRegisterInput input) {
		showLoadingDialog(R.string.loading);
		ApiClient.getService().registerStudent(input.toMap())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new AbsGsonSubscriber<Base>() {
					@Override
					protected void onSuccess(Base api) {
						Bundle data = new Bundle();
						// The name is read from the field at success time, while the password
						// comes from pendingPassword set during the validated submit.
						data.putString("username", nameEdit.getText().toString());
						data.putString("password", pendingPassword);
						forward(StudentLoginActivity.class, data);
						localFinish();
					}
				});
	}

	private void showErrorResource(Context context, int msgId) {
		// Only the name-taken message goes to the inline errorText. Every other id is shown as a
		// toast and clears errorText, so the inline message stays until another message arrives.
		if (msgId == R.string.login_name_exited) {
			errorText.setText(getString(msgId));
		} else {
			ToastUtils.show(context, msgId);
			errorText.setText("");
		}
	}

	private void showToast(Context context, String msg) {
		ToastUtils.show(context, msg);
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer so no tick or finish callback touches the views after destruction.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	public void disablePush() {
		// Disables push at once, removes the alias after 1 second and re-enables push after 5
		// seconds. The Handler posts to the looper of the thread that calls this method.
		PushAgent.getInstance(getApplicationContext()).disable(YjyxApplication.disableCallback);
		//1秒
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				YjyxApplication.removeAlias();
			}
		}, 1000L);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With no stored device token, push is re-enabled without the enable callback.
				if (TextUtils.isEmpty(AppContext.getDeviceToken(getApplicationContext()))) {
					PushAgent.getInstance(getApplicationContext()).enable();
				} else {
					PushAgent.getInstance(getApplicationContext()).enable(YjyxApplication.enableCallback);
				}
			}
		}, 5000L);
	}

	//判断邀请码是否有效
	private void checkInviteRequest(final StudentCheckForRegisterInput input) {
		// Shows no loading dialog of its own. Success passes the same phone number to
		// requestSmsCode.
		ApiClient.getService().checkRegisterInfo(input.toMap())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new AbsGsonSubscriber<Base>() {
					@Override
					protected void onSuccess(Base baseData) {
						requestSmsCode(input.phonenumber);
					}
				});
	}

	private void showCallDialog() {
		// The dialog can't be dismissed by an outside touch or the back key; only the two buttons
		// close it or act.
		AlertDialogHelper.AlertDialogBuilder builderForCancel = new AlertDialogHelper.AlertDialogBuilder(this);
		builderForCancel.setTitle("");
		builderForCancel.setMessage(getString(R.string.is_call_telephone));
		builderForCancel.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builderForCancel.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
				call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(call);
			}
		});
		Dialog cancelDialog = builderForCancel.create();
		cancelDialog.setCanceledOnTouchOutside(false);
		cancelDialog.setCancelable(false);
		cancelDialog.show();
	}
}
