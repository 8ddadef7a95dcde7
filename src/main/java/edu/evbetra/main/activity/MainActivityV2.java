/*
 * Hosts the student's main screen as a TabActivity with five tabs, each backed by its own
 * activity. onCreate restores or reads role_flag, stores it in AppContext, builds the tabs, sends
 * an update check, registers a broadcast receiver and installs a session-expiry listener. The
 * receiver can close the screen or show the red dot on the last tab, so setupTabs must run before
 * it is registered. onStop and onStart share AppContext.needClearBadge so that the launcher badge
 * is cleared when the screen returns after being left offline. onDestroy unregisters both
 * receivers, and two back presses within two seconds finish the activity.
 */
package edu.evbetra.main.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.library.model.StatusCode;
import edu.evbetra.library.model.UpdateInput;
import edu.evbetra.library.util.NetworkUtils;
import edu.evbetra.library.util.RequestHelper;
import edu.evbetra.main.AppContext;
import edu.evbetra.student.R;
import edu.evbetra.student.activity.ClassStudentActivity;
import edu.evbetra.student.activity.HomeworkActivity;
import edu.evbetra.student.activity.PaperLibraryActivity;
import edu.evbetra.student.activity.StudentKnowledgeBaseActivity;
import edu.evbetra.student.activity.StudentUserCenterActivityV2;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.helper.HomeworkApi;

import rx.Observable;
import rx.functions.Action1;

public class MainActivityV2 extends TabActivity {

    /**
     * Time in ms of the last back press that showed the exit hint. It starts at 0, so the first
     * press always shows the hint.
     */
    private long lastBackPressTime = 0;
    /**
     * -1 means no role was supplied, and onCreate then finishes the activity.
     */
    private int roleFlag = -1;
    /**
     * Kept so that onDestroy can unregister the receiver created for the update request.
     */
    private RequestHelper.NetworkReceiver upgradeReceiver;
    /**
     * Red dot inside the last tab's indicator. setupTabs assigns it and the SHOW_RED_DOT broadcast
     * makes it visible.
     */
    View redDot;
    private BroadcastReceiver actionReceiver;

    /**
     * 界面初始化，初始化各个tab页
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_v2);
        // A restored instance takes the value saved in onSaveInstanceState. A fresh start reads
        // the launching intent's extra, which defaults to -1.
        if (savedInstanceState != null) {
            roleFlag = savedInstanceState.getInt("role_flag");
        } else {
            roleFlag = getIntent().getIntExtra("role_flag", -1);
        }

        // Without a role the screen cannot go on, so it shows the invalid-login toast and closes.
        // The return skips the tabs, receivers and requests, which is why onDestroy null-checks
        // the receivers.
        if (-1 == roleFlag) {
            Toast.makeText(getApplicationContext(), R.string.invalid_login,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        AppContext.setRoleFlag(roleFlag);

        // Tabs come first because the receiver registered below writes to redDot, which setupTabs
        // assigns.
        setupTabs();

        checkUpdate();

        registerReceivers();

        initSessionListener();
    }

    private void initSessionListener() {
        // When HomeworkApi reports an invalid session, the app goes back to SplashActivity and
        // this screen closes, so the start-up flow runs again.
        HomeworkApi.setOnSessionInvalidListener(
                new HomeworkApi.OnSessionInvalidListener() {
                    @Override
                    public void onSessionInvalid() {
                        startActivity(
                                new Intent(MainActivityV2.this, SplashActivity.class)
                        );
                        finish();
                    }
                }
        );
    }

    private void registerReceivers() {
        // A single receiver handles both actions and switches on the intent's action string.
        IntentFilter filter = new IntentFilter("EXITAPP");
        filter.addAction("SHOW_RED_DOT");
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "EXITAPP":
                        // Only an exit extra equal to yes closes the screen. Any other value or a
                        // missing extra is ignored, because "yes".equals also accepts null.
                        String is_exit = intent.getStringExtra("exit");
                        if ("yes".equals(is_exit)) {//如果点击了需要客户端自己退出的
                            MainActivityV2.this.finish();
                        }
                        break;
                    case "SHOW_RED_DOT":
                        // Reveals the dot on the last tab. Nothing in this class hides it again.
                        redDot.setVisibility(View.VISIBLE);
                        break;
                }
            }

        };
        registerReceiver(actionReceiver, filter);
    }

    private void checkUpdate() {
        //发送更新请求
        UpdateInput input = buildUpdateInput();
        // The request is built from the device's Android id and sent through the shared API
        // service, with the role passed separately and the other fields as a map.
        Observable<StatusCode> observable = ApiClient.getService().checkUpdate(input.role, input.toMap());
        // The receiver is given this activity. onDestroy unregisters it only when it still holds a
        // context.
        upgradeReceiver = new RequestHelper.NetworkReceiver(MainActivityV2.this);
        RequestHelper requestHelper = new RequestHelper(
                MainActivityV2.this, upgradeReceiver, new Action1<StatusCode>() {
            @Override
            public void call(StatusCode response) {
                // The update flow starts only when a response arrives with a non-empty
                // serverversioncode, and CheckAndUpdate handles it from there.
                if (response != null && !TextUtils.isEmpty(response.serverversioncode)) {
                    new CheckAndUpdate(MainActivityV2.this, response).updateAPPVersion();
                }
            }
        }
        );
        requestHelper.execute(observable);
    }

    @NonNull
    private UpdateInput buildUpdateInput() {
        String android_id = NetworkUtils.getAndroidId(getApplicationContext());
        // The role string and both numeric fields are fixed; only the Android id differs between
        // devices.
        return new UpdateInput("student", 0, android_id, 2);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated activity skips the intent lookup in onCreate.
        outState.putInt("role_flag", roleFlag);
    }

    /**
     * 为tabbar添加tab项
     */
    private void setupTabs() {
        // Each tab inflates an indicator layout, sets its icon and label, and is added with a tag
        // string and an Intent for its activity. Tags do not follow display order: the third tab
        // added is tagged 4, and the fourth and fifth are tagged 2 and 3, so any lookup by tag
        // must use these values.
        final TabHost host = getTabHost();

        // 取消tab之间的分隔线
        host.getTabWidget().setDividerDrawable(null);

        // add tab1
        View tabView1 = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.tab_indicator_student, null);
        tabView1.findViewById(R.id.tab_icon_imv).setBackgroundResource(
                R.drawable.icon_tab_student_homework);
        ((TextView) tabView1.findViewById(R.id.tab_text_tv)).setText(getString(R.string.student_work));
        host.addTab(host.newTabSpec(String.valueOf(0))
                .setIndicator(tabView1).setContent(new Intent(this, HomeworkActivity.class)));

        // add tab2 知识库
        View tabView2 = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.tab_indicator_student, null);
        tabView2.findViewById(R.id.tab_icon_imv).setBackgroundResource(
                R.drawable.icon_tab_student_knowledge_base);
        ((TextView) tabView2.findViewById(R.id.tab_text_tv)).setText(getString(R.string.student_knowledge_base));
        host.addTab(host.newTabSpec(String.valueOf(1))
                .setIndicator(tabView2).setContent(new Intent(this, StudentKnowledgeBaseActivity.class)));

        // add tab3 资源
        View tabView5 = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.tab_indicator_student, null);
        tabView5.findViewById(R.id.tab_icon_imv).setBackgroundResource(
                R.drawable.icon_tab_student_news);
        ((TextView) tabView5.findViewById(R.id.tab_text_tv)).setText(getString(R.string.resource));

        // Tag 4, although this is the third tab added.
        host.addTab(host.newTabSpec(String.valueOf(4))
                .setIndicator(tabView5)
                .setContent(new Intent(this, PaperLibraryActivity.class)));

        // add tab4 班级
        View tabView3 = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.tab_indicator_student, null);
        tabView3.findViewById(R.id.tab_icon_imv).setBackgroundResource(
                R.drawable.icon_tab_student_class);
        ((TextView) tabView3.findViewById(R.id.tab_text_tv)).setText(getString(R.string.classes));
        host.addTab(host.newTabSpec(String.valueOf(2))
                .setIndicator(tabView3)
                .setContent(new Intent(this, ClassStudentActivity.class)));

        // add tab5
        View tabView4 = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.tab_indicator_me, null);
        tabView4.findViewById(R.id.tab_icon_imv).setBackgroundResource(
                R.drawable.icon_tab_student_user);
        // Only the tab_indicator_me layout is read for the red dot, and this is the view the
        // SHOW_RED_DOT broadcast reveals.
        redDot = tabView4.findViewById(R.id.red_dot);
        ((TextView) tabView4.findViewById(R.id.tab_text_tv)).setText(getString(R.string.student_user));
        host.addTab(host.newTabSpec(String.valueOf(3))
                .setIndicator(tabView4)
                .setContent(new Intent(this, StudentUserCenterActivityV2.class)));

        // 设置作业页为初始显示页
        host.setCurrentTab(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop sets this flag when the network was down. It is reset first, so the badge is
        // cleared once for each such stop.
        if (AppContext.needClearBadge) {
            AppContext.needClearBadge = false;
            // 清除角标
            if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
                // Manufacturer-specific launcher broadcast that sets the count to 0 for
                // SplashActivity's entry. Manufacturers matched by neither branch get no
                // broadcast.
                Intent i = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                i.putExtra("notificationNum", 0);
                i.putExtra("packageName", this.getPackageName());
                i.putExtra("className", SplashActivity.class.getName());
                this.sendBroadcast(i);
            } else if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                // Another manufacturer's badge broadcast with the same effect, a count of 0 for
                // SplashActivity.
                Intent i = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                i.putExtra("badge_count", 0);
                i.putExtra("badge_count_package_name", this.getPackageName());
                i.putExtra("badge_count_class_name", SplashActivity.class.getName());
                this.sendBroadcast(i);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen while offline marks the badge to be cleared at the next onStart.
        boolean isConnected = NetworkUtils.isNetworkConnected(this);
        if (!isConnected) {
            AppContext.needClearBadge = true;
        }
    }

    @Override
    protected void onDestroy() {
        // The update receiver exists only if onCreate got past the role check.
        if (upgradeReceiver != null && upgradeReceiver.getContext() != null) {
            unregisterReceiver(upgradeReceiver);
        }
        // Also null when onCreate returned early because the role was missing.
        if (null != actionReceiver) {//防止空指针
            unregisterReceiver(actionReceiver);
        }
        super.onDestroy();
    }

    /**
     * 两秒内再按一次返回键退出程序
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of a back press is handled, so each press counts once. Example:
        // presses at 10000 ms and 11500 ms are 1500 apart, which is not over 2000, so the second
        // press finishes. Presses at 10000 and 12500 are 2500 apart, so the second shows the hint
        // again and restarts the window.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2000) {
                Toast.makeText(this, getResources().getString(R.string.exit_application),
                        Toast.LENGTH_SHORT).show();
                // Records when the hint was shown, which starts the two-second window.
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Back presses are not passed to super, so the default back handling never runs.
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public Activity getCurrentActivity() {
        return super.getCurrentActivity();
    }

}
