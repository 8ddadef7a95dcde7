/*
 * Base for the app's activities. onCreate pins the font scale to 1, inflates the subclass layout
 * and hides the action bar, then calls the subclass hooks in a fixed order. The lifecycle
 * callbacks report pause and resume to MobclickAgent. They also clear launcher badges and report
 * usage time when the app returns from the background, and stop the usage timer once it leaves.
 * One reusable LoadingDialog is shared by showLoading, showLoadingDialog and dismissLoading, and
 * it is dropped on every pause.
 */
package edu.evbetra.student.module.main.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import edu.evbetra.library.utils.CommonUtils;
import edu.evbetra.library.view.LoadingDialog;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.utils.AppUtils;

public abstract class BaseActivity extends AppCompatActivity {
    private volatile LoadingDialog progressDialog;

    // 固定字体缩放比例，不跟随系统设置
    private void setFontScale(Resources res, float scale) {
        // Writing fontScale into the live configuration and pushing it back with
        // updateConfiguration makes later inflation and text sizing use scale 1, whatever the
        // system font size is.
        Configuration config = res.getConfiguration();
        config.fontScale = scale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Runs before initViews, for fields the views need (intent extras, requests, view models).
     */
    protected void initData() {

    }

    /**
     * Called after initViews, so unlike initData() it can touch views; savedInstanceState is null
     * on a fresh start.
     */
    protected void initData(Bundle savedInstanceState) {

    }

    protected final void showFragment(Fragment fragment) {
        replaceFragment(fragment, R.id.container);
    }

    protected final void replaceFragment(Fragment fragment,
                                         int containerId) {
        // The new fragment replaces whatever is in containerId; commit() queues the transaction
        // instead of running it immediately.
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment).commit();
    }

    protected abstract void initViews();

    /**
     * show system toast tips
     *
     * @param msgId message
     */
    public void showToast(int msgId) {
        Toast.makeText(getApplicationContext(), msgId, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * 显示加载对话框，点击空白处不消失
     *
     * @param msgId message
     */
    public synchronized void showLoading(final int msgId) {
        showLoadingDialog(msgId, false);
    }

    private void hideActionBar() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

    }

    protected abstract void initListeners();

    protected void loadData() {

    }

    /**
     * dismiss loading progress dialog
     */
    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected AppCompatActivity getHostActivity() {
        return this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resetting fontScale before super keeps a system font-size change from reaching the
        // activity, matching setFontScale in onCreate.
        newConfig.fontScale = 1;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView so the layout is inflated at scale 1.
        setFontScale(this.getResources(), 1);

        setContentView(getLayoutId());
        hideActionBar();
        // Order matters: initData() fills fields that initViews reads,
        // initData(savedInstanceState) sees built views, and listeners are attached before
        // loadData can deliver results.
        initData();
        initViews();
        initData(savedInstanceState);
        initListeners();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The dialog belongs to this window; dismissing and dropping it here means the next
        // showLoadingDialog builds a fresh one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop sets inForeground to true once the app has left the foreground, so this branch
        // runs for the first activity started after that; clearing it stops later activities from
        // repeating it.
        if (AppState.inForeground) {
            AppState.inForeground = false;

            // Two device makers each get their own launcher broadcast, which sets the badge count
            // for SplashActivity to 0; other makers get nothing.
            if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
                Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                intent.putExtra("notificationNum", 0);
                intent.putExtra("packageName", this.getPackageName());
                intent.putExtra("className", SplashActivity.class.getName());
                this.sendBroadcast(intent);
            } else if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", 0);
                intent.putExtra("badge_count_package_name", this.getPackageName());
                intent.putExtra("badge_count_class_name", SplashActivity.class.getName());
                this.sendBroadcast(intent);
            }
        }
        if (AppState.getLoginResponse() != null) {
            AppUtils.reportUsageTime(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when CommonUtils.isAppForeground reports false; it arms the flag that onStart
        // checks and stops the usage timer.
        if (!CommonUtils.isAppForeground(this)) {
            AppState.inForeground = true;
            AppUtils.stopUseTimer(this);
        }
    }

    /**
     * 显示加载对话框，activity 已结束时不显示
     *
     * @param msgId          提示信息
     * @param canceledOnTouchOutside 点击空白处是否消失加载提示框
     */
    public synchronized void showLoadingDialog(final int msgId,
                                               boolean canceledOnTouchOutside) {
        // The dialog is built once and reused; cancelable stays true, while the outside-touch flag
        // and the message are reapplied on each call.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(BaseActivity.this,
                    R.style.loadingdialogstyle, R.drawable.loading_dialjog_anim);
            progressDialog.setCancelable(true);
        }
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressDialog.setMessage(msgId);
        // Never shown twice, and not shown for a finishing activity; a BadTokenException from a
        // window that is already gone is ignored, leaving the dialog unshown.
        if (!progressDialog.isShowing() && !isFinishing()) {
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException ignored) {
            }
        }
    }
}
