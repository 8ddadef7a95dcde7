/*
 * Settings screen for notification switches, notification sound, password, class change, feedback,
 * about and logout. Notification preferences live on the shared user object in AppContext:
 * initViews fills in defaults when none exist, the switches and the sound picker edit that object,
 * and saveNotifySetting reports its four values after each change. Child screens started with
 * request codes 6, 622 and 3 are handled in onActivityResult only when they finish with result
 * code 1. Logout drops the session and stored credentials, disables push, broadcasts an exit
 * action and opens the login screen.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.message.PushAgent;

import edu.evbetra.YjyxApplication;
import edu.evbetra.library.AppConstants;
import edu.evbetra.library.utils.CacheCleaner;
import edu.evbetra.library.utils.PreferenceUtil;
import edu.evbetra.library.view.AlertDialogHelper;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.main.activity.LoginActivity;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.main.model.SettingReportInput;
import edu.evbetra.main.model.StudentLoginResponse;
import edu.evbetra.student.R;
import edu.evbetra.student.net.ApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudentUserCenterActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private ToggleButton noticeSwitch;

    private ToggleButton voiceSwitch;

    private TextView voiceTypeText;

    private View resetPasswordView;

    private TextView logoutButton;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_center;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.reset_stu_class).setOnClickListener(this);

        noticeSwitch = (ToggleButton) findViewById(R.id.setting_notice_sw);
        ParentsLoginResponse.NotifySetting notifySetting = AppContext.getUser().notify_setting;
        // The defaults are stored back on the user because onCheckedChanged and saveNotifySetting
        // read notify_setting without a null check.
        if (notifySetting == null) {
            notifySetting = new ParentsLoginResponse.NotifySetting();
            notifySetting.setReceive_notify("1");
            notifySetting.setNotify_with_sound("1");
            notifySetting.setNotify_sound("default");
            notifySetting.setNotify_shake("0");
            AppContext.getUser().notify_setting = notifySetting;
        }

        boolean receiveNotice = "1".equals(notifySetting.getReceive_notify());
        // The checked state is set before the listener is attached, so the initial value does not
        // fire onCheckedChanged and send a report.
        noticeSwitch.setChecked(receiveNotice);
        noticeSwitch.setOnCheckedChangeListener(this);

        voiceSwitch = (ToggleButton) findViewById(R.id.setting_voice_sw);
        boolean noticeWithSound = "1".equals(notifySetting.getNotify_with_sound());
        voiceSwitch.setChecked(noticeWithSound);
        voiceSwitch.setOnCheckedChangeListener(this);

        resetPasswordView = findViewById(R.id.reset_stu_psw);
        resetPasswordView.setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_voice_type).setOnClickListener(this);

        voiceTypeText = (TextView) findViewById(R.id.setting_voice_type_name);
        if (AppContext.getUser().notify_setting != null) {
            String notifySound = AppContext.getUser().notify_setting.getNotify_sound();
            // A sound key is shown through the name at the same index of voice_type; a key found
            // at VOICE_KEYS[2] shows voice_type[2]. If no key matches, the label keeps its layout
            // text.
            for (int i = 0; i < AppConstants.VOICE_KEYS.length; i++) {
                final String keyVoice = AppConstants.VOICE_KEYS[i];
                if (keyVoice.equals(notifySound)) {
                    String nameVoice = getResources().getStringArray(R.array.voice_type)[i];
                    voiceTypeText.setText(nameVoice);
                    break;
                }
            }
        } else {
            voiceTypeText.setText(getResources().getStringArray(R.array.voice_type)[0]);
        }

        logoutButton = (TextView) findViewById(R.id.setting_quite_bt);
        logoutButton.setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.user);

        findViewById(R.id.student_title_back_img).setOnClickListener(new UserCenterBackListener(this));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()) {
            case R.id.reset_stu_psw:
                // Results of request codes 6, 622 and 3 are handled in onActivityResult; feedback
                // and about are started without expecting a result.
                startActivityForResult(new Intent(StudentUserCenterActivity.this, StudentResetPswActivity.class), 6);
                break;
            case R.id.reset_stu_class:
                startActivityForResult(new Intent(StudentUserCenterActivity.this, StudentChangeClassActivity.class),
                        622);
                break;
            case R.id.setting_voice_type:
                intent = new Intent(StudentUserCenterActivity.this, StudentVoiceChoiceActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.setting_feedback:
                intent = new Intent(StudentUserCenterActivity.this, StudentSuggestionActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_about:
                Intent about = new Intent(StudentUserCenterActivity.this, AboutUsActivity.class);
                startActivity(about);
                break;
            case R.id.setting_quite_bt:
                showLogoutDialog();
                break;
        }
    }

    final void logout() {
        // The server logout is sent first, and the local clean-up below runs at once without
        // waiting for LogoutSubscriber.
        ApiClient.getInstance().logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LogoutSubscriber(this));
        AppContext.setLoggedIn(false);
        AppContext.setUser((StudentLoginResponse) null);
        CacheCleaner.clean(getApplicationContext(), new String[0]);
        // Blanks the stored login name and password.
        PreferenceUtil.putString(getApplicationContext(), AppConstants.PrefKeys.LOGIN_NAME, "");
        PreferenceUtil.putString(getApplicationContext(),AppConstants.PrefKeys.LOGIN_PASSWORD,"");

        //禁用友盟
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.disable(YjyxApplication.umengCallback);

        Intent intent = new Intent();
        // Any receiver registered for the "EXITAPP" action gets this broadcast before the login
        // screen opens and this screen finishes.
        intent.setAction("EXITAPP");
        sendBroadcast(intent);
        final Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than 1 is ignored, including the super call.
        if(1 == resultCode){
            switch (requestCode) {
                case 6:
                    // After a password reset this screen passes result 1 on to its own caller and
                    // closes.
                    setResult(1);
                    finish();
                    break;

                case 3:
                    // "voice_name" carries an index into the voice_type array, defaulting to 0.
                    int position = data.getIntExtra("voice_name", 0);
                    String voiceName = getResources().getStringArray(R.array.voice_type)[position];
                    voiceTypeText.setText(voiceName);
                    saveNotifySetting();
                    break;
                case 622:
                    // The new class name is copied into this screen's own intent and returned with
                    // RESULT_OK; StudentUserCenterActivityV2 reads "CLASS_NAME" under its request
                    // code 123.
                    if (data != null) {
                        Intent intent = getIntent();
                        intent.putExtra("CLASS_NAME", data.getStringExtra("CLASS_NAME"));
                        setResult(RESULT_OK, intent);
                    }
                    break;
                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ParentsLoginResponse.NotifySetting notifySetting = AppContext.getUser().notify_setting;
        switch (buttonView.getId()) {
            case R.id.setting_notice_sw:
                // Switch states are stored as "1" or "0", the same strings initViews compares
                // against.
                notifySetting.setReceive_notify(isChecked ? "1" : "0");
                break;
            case R.id.setting_voice_sw:
                notifySetting.setNotify_with_sound(isChecked ? "1" : "0");
                break;
            default:
                break;
        }
        saveNotifySetting();
    }

    private void saveNotifySetting() {
        // All four fields are copied every time, so each report carries the whole setting, not
        // just the changed value.
        ParentsLoginResponse.NotifySetting notifySetting = AppContext.getUser().notify_setting;
        SettingReportInput settingReportInput = new SettingReportInput();
        settingReportInput.receive_notify = notifySetting.getReceive_notify();
        settingReportInput.with_sound = notifySetting.getNotify_with_sound();
        settingReportInput.sound = notifySetting.getNotify_sound();
        settingReportInput.vibrate = notifySetting.getNotify_shake();

        ApiClient.getInstance().reportSetting(settingReportInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SettingReportSubscriber(this));
    }

    private void showLogoutDialog() {
        // The dialog only routes its two buttons to LogoutCancelListener and
        // LogoutConfirmListener.
        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
        builder.setTitle(R.string.student_logout_prompt_title);
        builder.setContentLayout(R.layout.item_logout_prompt__view);
        builder.setMessage(R.string.student_logout_prompt_message);
        builder.setNegativeButton(R.string.cancel, new LogoutCancelListener(this));
        builder.setPositiveButton(R.string.confirm, new LogoutConfirmListener(this));
        builder.create().show();
    }
}
