/*
 * Class home screen for a logged-in student. The title comes from the login info, and loadMembers
 * fetches the class roster and invite code, showing the code and keeping the roster for
 * ClassDetailActivity. A broadcast receiver registered in initViews reloads the roster on
 * AppContext.ACTION_CLASS_UPDATE and is unregistered in onDestroy. Taps on the four entries open
 * the detail, collection or placeholder pages.
 */
package edu.evbetra.student.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.main.model.StudentLoginResponse;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.ClassMemberInfo;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassStudentActivity extends BaseActivity implements View.OnClickListener {

    private StudentLoginResponse loginInfo;
    String className;
    ClassMemberInfo classInfo;
    private RelativeLayout classBackground, homeworkCollection;
    TextView inviteCodeView;

    private BroadcastReceiver receiver;
    private TextView classNameView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_student;
    }

    @Override
    protected void initTitleBar() {
        // Shows the generic unknown-class title only when both the grade name and the class name
        // equal their "unknown" strings; otherwise it joins the two names.
        if (getString(R.string.no_know_grade).equals(loginInfo.gradename)
                && getString(R.string.no_know_class_name).equals(loginInfo.classname)) {
            ((TextView) findViewById(R.id.student_title_content)).setText(getString(R.string.no_know_class));
        } else {
            ((TextView) findViewById(R.id.student_title_content)).setText(loginInfo.gradename + loginInfo.classname);
        }

        findViewById(R.id.student_title_back_img).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        loginInfo = AppContext.getLoginInfo();
    }

    @Override
    protected void initViews() {
        classBackground = (RelativeLayout) findViewById(R.id.rl_class_class_background);
        homeworkCollection = (RelativeLayout) findViewById(R.id.rl_class_homework_collection);
        classNameView = (TextView) findViewById(R.id.tv_class_name);
        inviteCodeView = (TextView) findViewById(R.id.tv_class_invite_code);

        classBackground.setOnClickListener(this);
        homeworkCollection.setOnClickListener(this);
        findViewById(R.id.rl_class_homework_success).setOnClickListener(this);
        findViewById(R.id.rl_class_homework_lesson_list).setOnClickListener(this);

        loadMembers();

        // Reloads the roster whenever another screen broadcasts a class update, so the invite code
        // and detail data stay current.
        IntentFilter filterNotify = new IntentFilter(AppContext.ACTION_CLASS_UPDATE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadMembers();
            }
        };
        registerReceiver(receiver, filterNotify);
    }

    /**
     * Fetches everyone in the class. On success it sets classInfo and className, which the
     * background tap needs; errors are only printed, leaving both as they were.
     */
    final void loadMembers() {
        //获取班级信息
        ApiClient.get().fetchClassInfo("get_all_persion_in_class")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ClassMemberInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(ClassMemberInfo classMemberInfo) {
                        classInfo = classMemberInfo;
                        // Joins the grade name and class name with no separator.
                        className = String.format("%s%s", classMemberInfo.gradename_ch, classMemberInfo.classname);
                        String inviteCode = String.format(getString(R.string.student_class_invite_code), classMemberInfo.invitecode);
                        inviteCodeView.setText(inviteCode);
                        // The invite code is also kept in AppContext so other screens can read it.
                        AppContext.inviteCode = classMemberInfo.invitecode;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_class_class_background:
                // className is set only after a successful load, so this blocks opening the detail
                // page before classInfo exists.
                if (TextUtils.isEmpty(className)) {
                    Toast.makeText(this, getString(R.string.no_know_class), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(ClassStudentActivity.this, ClassDetailActivity.class);
                intent.putExtra("classname", this.className.trim());
                // These extra keys are the ones ClassDetailActivity.initData reads.
                intent.putExtra("classmessages", this.classInfo);
                startActivity(intent);
                break;
            case R.id.rl_class_homework_collection:
                startActivity(new Intent(ClassStudentActivity.this, ClassCollectionActivity.class));
                break;

            case R.id.rl_class_homework_success:
                String successTitle = getString(R.string.student_class_publish_success);
                openEmptyPage(successTitle);
                break;
            case R.id.rl_class_homework_lesson_list:
                String planTitle = getString(R.string.student_classes_plan);
                openEmptyPage(planTitle);
                break;
        }
    }

    /**
     * Opens the placeholder page, passing the title under the "title" key it reads.
     */
    private void openEmptyPage(String title) {
        Intent successIntent = new Intent(ClassStudentActivity.this, DefaultEmptyActivity.class);
        successIntent.putExtra("title", title);
        startActivity(successIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the receiver is created only in initViews.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
