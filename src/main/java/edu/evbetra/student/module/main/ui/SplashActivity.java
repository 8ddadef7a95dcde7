/*
 * Splash screen that waits 2 seconds, then routes either to the guide page or into automatic
 * login. The guide page is chosen when the version code saved in the "show_guide" preferences
 * differs from the installed one and the installed one could be read. Any notification bundle from
 * the launching intent is passed on to the login path. At start-up it also deletes the upload
 * directory on a background thread. The back key is swallowed so the screen cannot be left before
 * the delayed navigation runs.
 */
package edu.evbetra.student.module.main.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import edu.evbetra.library.utils.FileUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.utils.LoginHelper;

import java.io.File;

public class SplashActivity extends BaseActivity {
    /**
     * Forwarded to LoginHelper.autoLogin so the login path can act on a notification.
     */
    private Bundle notificationBundle;
    private SharedPreferences prefs;
    /**
     * -1 when the package lookup fails, which disables the guide branch.
     */
    private int currentVersionCode;
    private int savedVersionCode;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        // -1 is the default when nothing is saved, so a first launch always differs from a
        // readable version. Example: saved 12 and installed 13 open the guide, while saved 13 and
        // installed 13 go to login.
        savedVersionCode = prefs.getInt("lastVersionCode", -1);
        if (savedVersionCode != currentVersionCode && currentVersionCode != -1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //跳转引导页
                    Intent guideIntent = new Intent(SplashActivity.this, GuideActivity.class);
                    // Passes the installed version code on to the guide page.
                    guideIntent.putExtra("versioncode", currentVersionCode);
                    startActivity(guideIntent);
                    // Finishing removes the splash from the back stack.
                    finish();
                }
            }, 2000);
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    //autoLogin处理登录跳转
                    LoginHelper.autoLogin(SplashActivity.this, notificationBundle);
                }
            }, 2000);

        }
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        notificationBundle = intent.getBundleExtra("notification");
        prefs = getApplicationContext().getSharedPreferences("show_guide", MODE_PRIVATE);
        savedVersionCode = prefs.getInt("lastVersionCode", -1);
        try {
            currentVersionCode = getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            currentVersionCode = -1;
            Toast.makeText(getApplicationContext(), R.string.get_version_code_error, Toast.LENGTH_SHORT).show();
        }
        //启动一个线程，在后台删除该目录下的文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread so start-up is not blocked. Nothing waits for it, so
                // deletion may still be running when the next screen opens.
                File file = new File(AppState.uploadDir);
                if(file.exists()){
                    FileUtils.deleteFile(file);
                }
            }
        }).start();

    }
  
    /**
     * 不允许返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key. Every other key goes to the default handling.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
