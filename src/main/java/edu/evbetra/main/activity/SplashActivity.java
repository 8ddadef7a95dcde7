/*
 * Splash screen that waits two seconds and then opens either the guide or the login screen,
 * passing on any notification bundle it was started with. initData loads the preferences, the
 * stored lastVersionCode and the installed versionCode, and starts a background poll for the JPush
 * registration id. initViews needs those preferences and compares the two codes to choose the next
 * screen. The back key is swallowed so the wait cannot be skipped.
 */
package edu.evbetra.main.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import edu.evbetra.student.R;

public class SplashActivity extends BaseActivity {
    /**
     * Set to -1 when the package lookup fails, and that case always leads to the login screen.
     */
    int versionCode;
    private int lastVersionCode;
    private SharedPreferences guidePrefs;
    /**
     * Notification extras from the launching intent, passed on unchanged to the next screen.
     */
    Bundle notificationBundle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews() {
        lastVersionCode = guidePrefs.getInt("lastVersionCode", -1);
        // The guide opens when the stored code differs from the installed one, for example a
        // stored -1 on first run against an installed 12. A failed lookup (-1) never opens the
        // guide.
        if (lastVersionCode != versionCode && versionCode != -1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, GuideActivity.class)
                            .putExtra("notification",notificationBundle));
                    finish();
                }
            }, 2000);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class)
                            .putExtra("notification",notificationBundle));
                    finish();
                }
            }, 2000);
        }
    }

    @Override
    protected void initData() {
        notificationBundle = getIntent().getBundleExtra("notification");
        guidePrefs = getApplicationContext().getSharedPreferences("show_guide", 0);
        lastVersionCode = guidePrefs.getInt("lastVersionCode", -1);
        //获取当前应用版本的versionCode
        try {
            versionCode = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = -1;
            Toast.makeText(getApplicationContext(), R.string.get_version_code_error, Toast.LENGTH_SHORT).show();
        }

        // 等待拿到JPush的RegistrationID
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (JPushInterface.getRegistrationID(getApplicationContext()).length() == 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back means the splash cannot be dismissed during the delay.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
