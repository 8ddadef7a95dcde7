/*
 * Profile home screen that shows the logged-in student's name, school, class and invite code and
 * opens membership, orders, notices, tools, rewards, settings and profile editing. The avatar flow
 * runs through onActivityResult: the popup starts a gallery pick or a camera capture, either
 * result goes to cropImage, the crop comes back under requestCrop, and handleCropResult saves the
 * bitmap to a file and starts the upload with a token request. The settings screen and the profile
 * editor report back under request codes 123 and 4 so the class and name labels can be refreshed.
 * initViews reads the student field that initData sets.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.main.model.StudentLoginResponse;
import edu.evbetra.student.R;
import edu.evbetra.student.net.ApiClient;
import edu.evbetra.student.api.HomeworkApi;
import edu.evbetra.student.model.StuGetQiniuTokenInput;

import java.io.File;
import java.io.FileOutputStream;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudentUserCenterActivityV2 extends BaseActivity implements View.OnClickListener {

    private StudentLoginResponse student;

    private TextView nameText;

    private TextView schoolText;

    private TextView classText;

    private TextView inviteCodeText;

    SimpleDraweeView avatarView;

    String avatarPath;

    PopupWindow avatarPopup;

    private View memberView;

    private View orderView;

    private View notificationView;

    private View toolsView;

    private View rewardView;

    private View settingView;

    private ImageView settingButton;

    /**
     * Request codes for the avatar flow; they must stay distinct from 4 and 123, which onClick
     * also uses.
     */
    private final int requestPick = 1;

    private final int requestCamera = 2;

    private final int requestCrop = 3;

    @Override
    protected void initData() {
        student = AppContext.getUser();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_usercenterv2;
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void initViews() {
        nameText = (TextView) findViewById(R.id.student_name);
        schoolText = (TextView) findViewById(R.id.school_name);
        classText = (TextView) findViewById(R.id.class_name);
        inviteCodeText = (TextView) findViewById(R.id.invite_code);

        avatarView = (SimpleDraweeView) findViewById(R.id.student_icon);
        avatarView.setOnClickListener(this);

        memberView = findViewById(R.id.view_member);
        memberView.setOnClickListener(this);

        orderView = findViewById(R.id.view_order);
        orderView.setOnClickListener(this);

        notificationView = findViewById(R.id.view_notification);
        notificationView.setOnClickListener(this);

        toolsView = findViewById(R.id.view_tools);
        toolsView.setOnClickListener(this);

        rewardView = findViewById(R.id.view_reward);
        rewardView.setOnClickListener(this);

        settingButton = (ImageView) findViewById(R.id.setting);
        settingButton.setOnClickListener(this);

        settingView = findViewById(R.id.view_setting);
        settingView.setOnClickListener(this);

        // The avatar is set only when a URL exists; otherwise the layout default stays.
        if (!TextUtils.isEmpty(student.avatar_url)) {
            avatarView.setImageURI(Uri.parse(student.avatar_url));
        }

        nameText.setText(student.realname);
        schoolText.setText(student.schoolname);
        // Grade and class names are joined with no separator: "X" and "Y" show as "XY".
        classText.setText(student.gradename + student.classname);
        inviteCodeText.setText(getString(R.string.student_for_parent_register_code, student.invitecode));
    }

    private void handleCropResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The bitmap comes back in the "data" extra because cropImage asked for return-data.
            Bitmap bm = extras.getParcelable("data");
            if (bm != null) {
                // Writes student.jpg in internal storage at JPEG quality 50, replacing any earlier
                // file. avatarPath is set and the upload starts only if compress succeeded.
                File file = new File(getApplicationContext().getFilesDir(), "student.jpg");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    if (!bm.compress(Bitmap.CompressFormat.JPEG, 50, fos)) {
                        return;
                    }
                    avatarPath = file.getAbsolutePath();
                } catch (Exception e) {
                    return;
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                            // The bitmap is recycled only when the stream was opened, and must not
                            // be used after this point.
                            bm.recycle();
                        }
                    } catch (Exception e) {
                    }
                }

                // The token request starts the upload, and it runs only after avatarPath points at
                // the newly written file.
                StuGetQiniuTokenInput input = new StuGetQiniuTokenInput();
                input.resource_type = "img";
                uploadAvatar(input);
            }
        }
    }

    private void uploadAvatar(StuGetQiniuTokenInput input) {
        // Runs on the IO scheduler; AvatarUploadSubscriber gets the token response on the main
        // thread.
        ApiClient.getInstance().getQiniuToken(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AvatarUploadSubscriber(this));
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.setting:
                intent = new Intent(this, StudentUserCenterActivity.class);
                // Under 123, StudentUserCenterActivity returns "CLASS_NAME" after a class change.
                startActivityForResult(intent, 123);
                break;
            case R.id.view_setting:
                intent = new Intent(this, StudentModifyUserInfoActivity.class);
                startActivityForResult(intent, 4);
                break;
            case R.id.student_icon:
                showAvatarPopup();
                break;
            case R.id.view_member:
                intent = new Intent(this, MemberShipActivity.class);
                startActivity(intent);
                break;
            case R.id.view_order:
                intent = new Intent(this, StudentFinishedOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.view_notification:
                intent = new Intent(this, NoticeMessageActivity.class);
                intent.putExtra("title", getString(R.string.notification_center));
                startActivity(intent);
                break;
            case R.id.view_tools:
                intent = new Intent(this, StudentCommonToolActivity.class);
                intent.putExtra("title", getResources().getString(R.string.student_common_tools_text));
                startActivity(intent);
                break;
            case R.id.view_reward:
                intent = new Intent(this, StudentCommonToolActivity.class);
                intent.putExtra("title", getResources().getString(R.string.student_parent_reward_text));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String className;
        switch (requestCode) {
            case requestPick:
                // The picked image's URI goes straight to cropping; a missing intent is ignored.
                if (intent != null) {
                    cropImage(intent.getData());
                }
                return;
            case requestCamera:
                // 0 is RESULT_CANCELED. The camera wrote to the file passed as EXTRA_OUTPUT, so
                // the same path is rebuilt here instead of being read from the intent.
                if (resultCode != 0) {
                    File photoFile = new File(Environment.getExternalStorageDirectory(), "student.jpg");
                    Uri uri = Uri.fromFile(photoFile);
                    cropImage(uri);
                }
                return;
            case requestCrop:
                if (intent != null) {
                    handleCropResult(intent);
                }
                return;
            // Only this case reaches the super call below; every other handled case returns first.
            case 123:
                if (intent != null) {
                    className = intent.getStringExtra("CLASS_NAME");
                    if (!TextUtils.isEmpty(className)) {
                        classText.setText(className);
                    }
                }
                break;
            case 4:
                // Result 1 from the profile editor means the name may have changed, so it is read
                // again from the shared user.
                if (1 == resultCode) {
                    nameText.setText(AppContext.getUser().realname);
                }
                return;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void cropImage(Uri uri) {
        // Asks the system crop action for a square 320 by 320 image returned inline, which
        // handleCropResult then reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCrop);
    }

    private void showAvatarPopup() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(R.layout.student_popwindow_view, null);
        // Both dimensions are -1 (MATCH_PARENT), so the popup covers the screen. A new popup is
        // built on each tap, and the field keeps the latest one for AvatarPickListener to dismiss.
        avatarPopup = new PopupWindow(view, -1, -1);
        avatarPopup.setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0x0b000000);
        avatarPopup.setBackgroundDrawable(colorDrawable);

        view.findViewById(R.id.textView_select_local).setOnClickListener(new AvatarPickListener());
        view.findViewById(R.id.textView_select_camera).setOnClickListener(new AvatarPickListener());
        view.findViewById(R.id.textView_cancel).setOnClickListener(new AvatarPickListener());
        view.setOnTouchListener(new AvatarPopupTouchListener(this, view));

        avatarPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
        avatarPopup.showAtLocation(findViewById(R.id.student_center), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A request is issued on every resume, with ResumeRefreshCallback handling its result.
        HomeworkApi.request(new ResumeRefreshCallback(this));
    }

    private class AvatarPickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each of the three buttons dismisses the popup, whether or not an activity is
            // started.
            switch (v.getId()) {
                case R.id.textView_select_local:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, requestPick);
                    avatarPopup.dismiss();
                    break;
                case R.id.textView_select_camera:
                    Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
                    // Capture starts only with mounted external storage, because the output file
                    // is placed there; otherwise a toast explains why nothing happens.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "student.jpg")));
                        startActivityForResult(intent2, requestCamera);
                        avatarPopup.dismiss();
                    } else {
                        Toast.makeText(StudentUserCenterActivityV2.this.getApplicationContext(),
                                StudentUserCenterActivityV2.this.getString(R.string.notice_no_sdcard), Toast.LENGTH_SHORT).show();
                        avatarPopup.dismiss();
                    }
                    break;
                case R.id.textView_cancel:
                    avatarPopup.dismiss();
                    break;
            }
        }
    }
}
