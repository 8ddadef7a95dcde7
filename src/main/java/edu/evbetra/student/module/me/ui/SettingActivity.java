/*
 * Runs the student settings screen: it shows the avatar, name and notification options from the
 * shared login response in AppState, and sends each setting to a sub-screen or a server call.
 * Changing the avatar is a chain of request codes handled in onActivityResult. The picker popup
 * starts the gallery (1) or the camera (2), and both lead to a crop (33). A finished crop fetches
 * a Qiniu upload token, compresses and uploads the cropped file, then reports the resulting URL to
 * the server. Notification toggles edit the NotifySetting held by the login response and are then
 * sent through reportNotifySetting. initViews must run before loadData, which reads the cached
 * loginResponse.
 */
package edu.evbetra.student.module.me.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import edu.evbetra.library.Constants;
import edu.evbetra.library.utils.CropUtils;
import edu.evbetra.library.utils.FileUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.CommonDialog;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.api.ApiConfig;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.entity.NotifySetting;
import edu.evbetra.student.module.main.entity.StatusCode;
import edu.evbetra.student.module.main.entity.StudentLoginResponse;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.SettingReportInput;
import edu.evbetra.student.module.me.api.input.StuGetQiniuTokenInput;
import edu.evbetra.student.module.me.api.input.StudentUploadIconInput;
import edu.evbetra.student.module.me.api.response.QiNiuToken;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.ResponseSubscriber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView titleText;
    private RelativeLayout changeIconView;
    private SimpleDraweeView avatarView;
    private TextView logoutButton;

    private RelativeLayout nameRow;
    private RelativeLayout classRow;
    private TextView nameText;
    /**
     * Set once in initViews; the other methods read AppState.getLoginResponse() directly instead
     * of this field.
     */
    private StudentLoginResponse loginResponse;

    private ToggleButton noticeSwitch;
    private TextView voiceTypeText;
    private View resetPswView;

    /**
     * A new popup is built on each showIconPicker call, and the option and touch handlers dismiss
     * whichever instance is current.
     */
    private PopupWindow popupWindow;

    /**
     * Runs after a successful crop (request 33) and asks for an upload token of resource type
     * "img"; the cropped image is later read from getIconPath(), not from the intent.
     */
    private void requestQiniuToken(Intent data) {
        StuGetQiniuTokenInput input = new StuGetQiniuTokenInput();
        input.resource_type = "img";
        fetchQiniuToken(input);
    }

    /**
     * The chain moves on to the upload only when handleRetCode has not consumed the retcode and it
     * is 0. A network error shows the modify-failed toast, and any other retcode stops here.
     */
    private void fetchQiniuToken(StuGetQiniuTokenInput input) {
        ApiProvider.getMeApi().stuGetQiniuToken(input.toMap()).
                subscribe(new ResponseSubscriber<QiNiuToken>() {

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
                    }

                    @Override
                    public void onNext(QiNiuToken response) {
                        if (!AppUtils.handleRetCode(getApplicationContext(), response.retcode)) {
                            if (response.retcode == 0) {
                                uploadIconFile(response);
                            }
                        }
                    }
                });
    }


    /**
     * Needs both a non-empty token and a non-empty path, or it returns without uploading or
     * showing a message. The upload passes a null key, so the stored key is read from the "key"
     * field of the upload response JSON.
     */
    private void uploadIconFile(final QiNiuToken response) {
        String originPath = getIconPath();

        String uptoken = response.uptoken;

        if (!TextUtils.isEmpty(uptoken) && !TextUtils.isEmpty(originPath)) {


            Bitmap bitmap = BitmapFactory.decodeFile(originPath);
            FileOutputStream out = null;
            try {
                /**
                 * 压缩为 JPEG，质量为 60
                 */
                out = new FileOutputStream(originPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            UploadManager uploadManager = new UploadManager();
            uploadManager.put(originPath, null, uptoken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    try {
                        // A failed upload can leave the JSON null or without "key". The resulting
                        // exception reaches the catch below and shows the modify-failed toast. The
                        // public URL is ApiConfig.imageUrl followed by the returned key.
                        final String picKey = response.getString("key");
                        final String url = ApiConfig.imageUrl + picKey;
                        //上传icon
                        StudentUploadIconInput input = new StudentUploadIconInput();
                        input.url = url;
                        ApiProvider.getMeApi().onStuUploadIcon(input.toMap()).
                                subscribe(new ResponseSubscriber<StatusCode>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
                                    }

                                    @Override
                                    public void onNext(StatusCode response) {
                                        if (!AppUtils.handleRetCode(getApplicationContext(), response.retcode)) {
                                            if (response.getRetcode() != 0) {
                                                ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
                                            } else {
                                                // On success the avatar view and the login response
                                                // both take the new URL. setLoginResponse gets the
                                                // same object back, so the edited avatar_url goes
                                                // through AppState's setter.
                                                avatarView.setImageURI(Uri.parse(url));
                                                AppState.getLoginResponse().avatar_url = url;
                                                AppState.setLoginResponse(AppState.getLoginResponse());

                                                ToastUtils.showToast(getApplicationContext(), R.string.modify_success);
                                            }
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
                    }
                }
            }, null);
        }
    }

    private void logout() {
        AppUtils.logoutAndExit(this.getHostActivity());
    }

    @Override
	protected int getLayoutId() {
		return R.layout.student_setting;
	}

    @Override
    protected void initListeners() {
        titleText = (TextView) findViewById(R.id.student_title_content);
        titleText.setText(R.string.set_up);

        findViewById(R.id.student_title_back_img).setOnClickListener(view -> finish());
    }

    /**
     * Binds every row and fills it from the login response; loginResponse must already be set by
     * initViews, or reading avatar_url throws.
     */
    @Override
    protected void loadData() {
        nameText = (TextView) findViewById(R.id.tv_name);

        changeIconView = (RelativeLayout) findViewById(R.id.rl_change_icon);
        avatarView = (SimpleDraweeView) findViewById(R.id.sdv_icon);
        nameRow = (RelativeLayout) findViewById(R.id.rl_name);
        classRow = (RelativeLayout) findViewById(R.id.rl_class);

        changeIconView.setOnClickListener(view -> showIconPicker());

        if (!TextUtils.isEmpty(loginResponse.avatar_url)) {
            avatarView.setImageURI(loginResponse.avatar_url);
        }

        nameText.setText(loginResponse.realname);

        noticeSwitch = (ToggleButton) findViewById(R.id.setting_notice_sw);

        /**
         * 设置消息通知
         */
        NotifySetting notifySetting = AppState.getLoginResponse().notify_setting;
        // If the server sent no notification settings, defaults are stored on the shared login
        // response: notifications on, sound on, sound "default", vibration off. onCheckedChanged
        // and reportNotifySetting later edit this same object.
        if (notifySetting == null) {
            notifySetting = new NotifySetting();
            notifySetting.setReceive_notify("1");
            notifySetting.setNotify_with_sound("1");
            notifySetting.setNotify_sound("default");
            notifySetting.setNotify_shake("0");

            AppState.getLoginResponse().notify_setting = notifySetting;
        }
        // Only the exact string "1" counts as on; any other value, including null, shows the
        // switch off.
        boolean isChecked = "1".equals(notifySetting.getReceive_notify());
        noticeSwitch.setChecked(isChecked);
        // The listener is attached after setChecked, so setting the initial state does not fire
        // onCheckedChanged or send a report.
        noticeSwitch.setOnCheckedChangeListener(this);
        resetPswView = findViewById(R.id.reset_stu_psw);
        resetPswView.setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_voice_type).setOnClickListener(this);
        voiceTypeText = (TextView)findViewById(R.id.setting_voice_type_name);

        if (AppState.getLoginResponse().notify_setting != null) {
            String voiceTheme = AppState.getLoginResponse().notify_setting.getNotify_sound();
            // Constants.themes and the voice_type array are parallel, so the label is the array
            // entry at the index of the matching theme; if nothing matches, the label keeps its
            // layout text.
            for (int i = 0; i < Constants.themes.length; i++) {
                if (Constants.themes[i].equals(voiceTheme)) {
                    String voiceType = getResources().getStringArray(R.array.voice_type)[i];
                    voiceTypeText.setText(voiceType);
                    break;
                }
            }
        } else {
            voiceTypeText.setText(getResources().getStringArray(R.array.voice_type)[0]);
        }
        logoutButton = (TextView) findViewById(R.id.setting_quite_bt);
        logoutButton.setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        // Name edits return under request code 4, and a result code of 1 makes onActivityResult
        // reread realname from AppState.
        nameRow.setOnClickListener((v) -> {
            Intent intent = new Intent(SettingActivity.this, StudentModifyActivity.class);
            intent.putExtra("action", "name");
            SettingActivity.this.startActivityForResult(intent, 4);
        });

        classRow.setOnClickListener((v) -> {
            Intent intent = new Intent(SettingActivity.this, StudentChangeClassActivity.class);
            startActivity(intent);
        });

        if (AppState.getLoginResponse().isRetail()) {
            TextView textView = (TextView) findViewById(R.id.tv_change_class);
            textView.setText(R.string.join_class);
        }
    }

    @Override
    protected void initViews() {
        loginResponse = AppState.getLoginResponse();
    }

    /**
     * Request codes: 1 (gallery) and 2 (camera) each start a crop into getIconPath() under code
     * 33. Code 33 starts the upload, 3 shows the chosen sound, 4 refreshes the name and 6 returns
     * result 1 to this screen's caller. Unknown codes go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode) {
            case 622:
                // Passes the chosen class name on to this screen's caller under the same
                // CLASS_NAME key.
                if (data != null) {
                    setResult(RESULT_OK, getIntent().putExtra("CLASS_NAME", data.
                            getStringExtra("CLASS_NAME")));
                }
            case 2:
                if (RESULT_OK == resultCode) {
                    // The camera saved its photo at the original path; the crop reads it there and
                    // writes to the icon path, so it never reads and writes the same file.
                    CropUtils.startCrop(this, getOriginalIconPath(), getIconPath(), 33);
                }

                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    /**
                     * 选择声音类型
                     * */
                    int position = data.getIntExtra("voice_name", 0);
                    String voiceType = getResources().getStringArray(R.array.voice_type)[position];
                    voiceTypeText.setText(voiceType);
                    reportNotifySetting();
                }
                break;
            case 33:
                if (resultCode == RESULT_OK) {
                    requestQiniuToken(data);
                }
                break;
            case 1: // 相册
                if (resultCode == RESULT_OK) {
                    // The picked gallery URI is the crop source, and the icon path is turned into
                    // a URI for the crop output.
                    CropUtils.startCrop(this, data.getData(), FileUtils.getFileUri(this, getIconPath()), 33);
                }
                break;
            case 4:
                if (1 == resultCode) {
                    nameText.setText(AppState.getLoginResponse().realname);
                }
                break;
            case 6:
                // Returns result code 1 to this screen's caller whatever the reset-password screen
                // returned.
                setResult(1);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Crop output, and the file that is compressed and uploaded; its fixed name in the external
     * cache means each new avatar overwrites the last one.
     */
    @NonNull
    private String getIconPath() {
        return AppUtils.getExternalCacheDir(this) + File.separator + "student_icon.jpg";
    }

    /**
     * Camera output, kept apart from the crop output.
     */
    @NonNull
    private String getOriginalIconPath() {
        return AppUtils.getExternalCacheDir(this) + File.separator + "student.jpg";
    }

    /**
     * Sends all four notification values from the shared NotifySetting, not only the one that
     * changed. Callers edit the values first; this method saves the login response and applies the
     * settings only when the server answers retcode 0.
     */
    private void reportNotifySetting() {
        NotifySetting notifySetting = AppState.getLoginResponse().notify_setting;
        SettingReportInput input = new SettingReportInput();
        input.receive_notify = notifySetting.getReceive_notify();
        input.with_sound = notifySetting.getNotify_with_sound();
        input.sound = notifySetting.getNotify_sound();
        input.vibrate = notifySetting.getNotify_shake();

        ApiProvider.getMeApi().stuReportSetting(input.toMap())
                .subscribe(new ResponseSubscriber<StatusCode>() {

                    @Override
                    public void onNext(StatusCode response) {
                        if (!AppUtils.handleRetCode(getApplicationContext(), response.retcode) && response != null) {
                            if (response.getRetcode() == 0) {
                                AppState.setLoginResponse(AppState.getLoginResponse());

                                YjyxApplication.applyNotifySetting(
                                        getApplicationContext(), AppState.getLoginResponse().notify_setting);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Turns the switch state into the "1"/"0" strings the settings use and reports at once, so
     * each toggle is one request; a button with any other id still sends the unchanged values.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        NotifySetting notifySetting = AppState.getLoginResponse().notify_setting;
        switch (compoundButton.getId()) {
            case R.id.setting_notice_sw:
                notifySetting.setReceive_notify(isChecked ? "1" : "0");
                break;
            case R.id.setting_voice_sw:
                notifySetting.setNotify_with_sound(isChecked ? "1" : "0");
                break;
            default:
                break;
        }
        reportNotifySetting();
    }

    /**
     * Reset password and sound choice start with codes 6 and 3 so onActivityResult can react to
     * them; the about and feedback screens open without a result.
     */
    @Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_stu_psw:
                startActivityForResult(new Intent(this, StudentResetPswActivity.class), 6);
                break;
            case R.id.setting_voice_type:
                startActivityForResult(new Intent(this, StudentVoiceChoiceActivity.class), 3);
                break;
            case R.id.setting_quite_bt:
                showLogoutDialog();
                break;
            case R.id.setting_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(this, StudentSuggestionActivity.class));
            default:
                break;
        }
	}

    /**
     * Shared by all three popup options. Every click, cancel included, ends by dismissing the
     * popup; the camera permission answer comes back later.
     */
    private class PopupOptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textView_select_local:
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The picker shows images only, and the picked URI comes back under request
                    // code 1.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                    break;
                case R.id.textView_select_camera:

                    //使用RxJava申请权限
                    com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(SettingActivity.this);
                    // The camera opens only if both camera and storage permission are granted;
                    // otherwise the camera-forbidden toast is shown.
                    rxPermissions
                            .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> {
                                if (granted) {
                                    openCamera();
                                } else {
                                    ToastUtils.showToast(getApplicationContext(), R.string.camera_forbidden);
                                }
                            });
                    break;
                default:
                    break;
            }
            popupWindow.dismiss();
        }
    }

    private void showIconPicker() {
        View popupWindowView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.student_popwindow_view, null);
        // -1 is MATCH_PARENT for width and height, so the popup covers the whole screen and its
        // area above the options can catch taps.
        popupWindow = new PopupWindow(popupWindowView, -1, -1);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0B000000));

        popupWindowView.findViewById(R.id.textView_select_local).setOnClickListener(new PopupOptionClickListener());
        popupWindowView.findViewById(R.id.textView_select_camera).setOnClickListener(new PopupOptionClickListener());
        popupWindowView.findViewById(R.id.textView_cancel).setOnClickListener(new PopupOptionClickListener());

        // A touch released above the top edge of the options panel closes the popup. For example,
        // with the panel top at 1200 px, a release at y = 300 dismisses it and one at y = 1300
        // does not. Returning true consumes every touch on the backdrop.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = popupWindowView.findViewById(R.id.popupwindow_linearlayout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        popupWindow.setAnimationStyle(R.style.teacher_popwindow_animation);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * The camera app writes the full photo to getOriginalIconPath() through EXTRA_OUTPUT, and
     * request code 2 brings control back to start the crop.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(getOriginalIconPath());
        Uri imageUri = FileUtils.getFileUri(this, file.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // 授予相机应用对输出文件的写入权限
        grantUriPermission(intent.resolveActivity(getPackageManager()).getPackageName(),
                imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 2);
    }

    private void showLogoutDialog(){
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(R.string.student_logout_prompt_title);
        builder.setLayout(R.layout.item_logout_prompt__view);
        builder.setMessage(R.string.student_logout_prompt_message);
        builder.setCancelButton(R.string.cancel,
                (dialog, which) -> dialog.dismiss());
        // Confirming logs out through logout before the dialog is dismissed.
        builder.setConfirmButton(R.string.confirm, (dialog, which) -> {
            logout();
            dialog.dismiss();
        });

        CommonDialog dialog = builder.create();
        dialog.show();
    }
}
