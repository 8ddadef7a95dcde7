/*
 * Shows the logged-in student's name, phone, gender and birth date taken from
 * AppContext.getLoginResponse, and lets each one be changed. Name and phone open
 * StudentModifyActivity with request codes 1 and 2, and the returned extras update the labels in
 * onActivityResult. Gender is picked in a bottom popup and the birth date in a TimePickerView;
 * each choice goes straight to the server through reportGender or reportBirthday, and the label
 * changes only on success. Only a name change sets this screen's own result.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;

import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.main.model.StudentLoginResponse;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.ReportBirthdayInput;
import edu.evbetra.student.model.ReportGenderInput;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 学生中心 修改个人资料页面
 *
 */
public class StudentModifyUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameText;

    private TextView phoneText;

    /**
     *  性别
     */
    TextView sexText;

    /**
     *
     *出生日期
     */
    TextView birthText;


    /**
     * 登录信息
     */
   private StudentLoginResponse loginResponse;

    PopupWindow sexPopup;

    @Override
    protected void loadExtras() {
        // Read once; initViews dereferences it without a check, so a logged-in response must exist
        // when this screen opens.
        loginResponse = AppContext.getLoginResponse();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_modify_userinfo;
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.student_title_content)).setText(R.string.student_user_info);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.view_name).setOnClickListener(this);
        findViewById(R.id.view_phone).setOnClickListener(this);
        findViewById(R.id.view_sex).setOnClickListener(this);
        findViewById(R.id.view_birth).setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.text_name);
        phoneText = (TextView) findViewById(R.id.text_phone);
        sexText = (TextView) findViewById(R.id.text_sex);
        birthText = (TextView) findViewById(R.id.text_birth);


        if(!TextUtils.isEmpty(loginResponse.gender)){
            // "M" shows male; any other non-empty value shows female, and an empty value leaves
            // the label as laid out.
            if (loginResponse.gender.equals("M")) {
                sexText.setText(R.string.male);
            } else {
                sexText.setText(R.string.female);
            }
        }
        if(!TextUtils.isEmpty(loginResponse.realname)){
            nameText.setText(loginResponse.realname);
        }
        if(!TextUtils.isEmpty(loginResponse.phonenumber)){
            phoneText.setText(loginResponse.phonenumber);
        }
        //出生日期
        if(!TextUtils.isEmpty(loginResponse.birth)){
            birthText.setText(loginResponse.birth);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_name:
                Intent intent1 = new Intent(this, StudentModifyActivity.class);
                intent1.putExtra("action", "name");
                // Request code 1 marks a name edit in onActivityResult.
                startActivityForResult(intent1, 1);
                break;
            case R.id.view_phone:
                Intent intent2 = new Intent(this, StudentModifyActivity.class);
                intent2.putExtra("action", "phone");
                // The current number lets the modify screen refuse a code request for the same
                // number.
                intent2.putExtra("phone_number", loginResponse.phonenumber);
                startActivityForResult(intent2, 2);
                break;
            case R.id.view_sex://性别
                showSexPopup();
                break;
            case R.id.view_birth://出生日期
                // A new picker is built on every tap and assigned to the datePicker field.
                datePicker = new TimePickerView(StudentModifyUserInfoActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
                // 控制时间范围
                Calendar cal = Calendar.getInstance();

                // Selectable years run from fifty years ago to the current year, and the picker
                // opens on today.
                datePicker.setRange(cal.get(Calendar.YEAR) - 50,cal.get(Calendar.YEAR));
                datePicker.setTime(new Date());
                datePicker.setCyclic(false);
                datePicker.setCancelable(true);
                datePicker.a(getResources().getColor(R.color.yjyx_light_blue));
                datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        // The date is sent as text in yyyy-MM-dd form.
                        reportBirthday(formatDate(date));
                    }
                });
                datePicker.show();
                break;
            default:
                break;
        }
    }
    private   TimePickerView datePicker;
    private String formatDate(Date date) {
        //  yyyy-MM-dd
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * One instance per option view; every branch closes the popup, and male or female also sends
     * the choice to the server first.
     */
    private class SexOptionListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textView_cancel:
                    sexPopup.dismiss();

                    break;
                case R.id.textView_male:
                    reportGender("M");
                    sexPopup.dismiss();
                    break;
                case R.id.textView_female:
                    reportGender("F");
                    sexPopup.dismiss();
                    break;
                default:
                    break;
            }
        }
    }


    private void showSexPopup() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_sex_select_view, null);
        // The popup fills the screen and is focusable, so it takes input until dismissed.
        sexPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        sexPopup.setFocusable(true);
        //设置半透明背景
        ColorDrawable dw = new ColorDrawable(184549376);
        sexPopup.setBackgroundDrawable(dw);
        view.findViewById(R.id.textView_male).setOnClickListener(new SexOptionListener());
        view.findViewById(R.id.textView_female).setOnClickListener(new SexOptionListener());
        view.findViewById(R.id.textView_cancel).setOnClickListener(new SexOptionListener());
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches on the popup content unconsumed.
                return false;
            }
        });
        sexPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
        // Anchored to view_setting and shown at the bottom with no offset.
        sexPopup.showAtLocation(findViewById(R.id.view_setting), Gravity.BOTTOM, 0, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent, as when the modify screen closes without a result, is ignored; resultCode
        // itself is not checked.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    String name = data.getStringExtra("name");
                    nameText.setText(name);
                    // Result code 1 is set only after a name change; a phone change updates the
                    // label but sets no result.
                    setResult(1);
                    break;
                case 2:
                    String phone = data.getStringExtra("phone");
                    phoneText.setText(phone);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * 修改出生日期
     */
    private void reportBirthday(final String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            ToastUtils.show(getApplicationContext(), R.string.birth_empty);
        } else {
            ReportBirthdayInput input = new ReportBirthdayInput();
            input.birth = birthday;
            // Unlike the other requests here, no loading dialog is shown; errors go to
            // handleError.
            ApiClient.getService().reportBirthday(input.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                                   @Override
                                   public void onCompleted() {
                                   }

                                   @Override
                                   public void onError(Throwable throwable) {
                                       handleError(throwable);
                                   }

                                   @Override
                                   public void onNext(Object response) {
                                       ToastUtils.show(getApplicationContext(), R.string.update_birth_success);
                                       // The label shows the string that was sent, updated only
                                       // after the server accepts it.
                                       birthText.setText(birthday);

                                   }
                               }
                    );
        }
    }



    /**
     * 修改性别
     *
     */
    private void reportGender(final String gender) {
        if (TextUtils.isEmpty(gender)) {
            ToastUtils.show(getApplicationContext(), R.string.gender_empty);
        } else {
            ReportGenderInput input = new ReportGenderInput();
            input.gender = gender;
            ApiClient.getService().reportGender(input.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                                   @Override
                                   public void onCompleted() {
                                   }

                                   @Override
                                   public void onError(Throwable throwable) {
                                       handleError(throwable);
                                   }

                                   @Override
                                   public void onNext(Object response) {
                                       ToastUtils.show(getApplicationContext(), R.string.update_gender_success);
                                       // Maps the sent code back to a label the same way initViews
                                       // does; the cached loginResponse is not changed here.
                                       if ("M".equals(gender)) {
                                           sexText.setText(R.string.male);
                                       } else {
                                           sexText.setText(R.string.female);
                                       }


                                   }
                               }

                    );
        }
    }
}
