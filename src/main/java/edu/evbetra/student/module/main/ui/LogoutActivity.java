/*
 * Shows a confirmation screen in a full-screen dialog theme, where confirming or pressing back
 * both log out. Logging out sends an EXITAPP broadcast, starts AccessActivity in a fresh task and
 * finishes this activity.
 */
package edu.evbetra.student.module.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import edu.evbetra.student.R;

public class LogoutActivity extends BaseActivity {
    private Button logoutButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies before the window and content are
        // created.
        setTheme(R.style.dialog_full_screen_theme);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logout;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        logoutButton = (Button)findViewById(R.id.bt_confirm);
        logoutButton.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                logout();
            }
        } );
    }

    @Override
    protected void initViews() {
    }

    private void logout(){
        // 前往正式登陆界面
        Intent broadcast = new Intent();
        broadcast.setAction("EXITAPP");
        LogoutActivity.this.sendBroadcast(broadcast);
        Intent login = new Intent(this, AccessActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the activities already in the task, so the login
        // screen starts in an emptied task.
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        finish();
    }


    @Override
    public void onBackPressed() {
        logout();
    }

}
