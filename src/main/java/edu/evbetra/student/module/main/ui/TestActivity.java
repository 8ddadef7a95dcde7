/*
 * Settings screen for two server addresses kept in preferences under PrefsUtils.serverKey and
 * PrefsUtils.qiniuKey. loadData fills both fields with the stored values, and the confirm button
 * writes both back and tells the user, in a toast, to restart the app.
 */
package edu.evbetra.student.module.main.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.student.R;

/**
 * Description : 用于切换服务器地址
 */
public class TestActivity extends BaseActivity {

    private EditText serverEditText;
    private EditText qiniuEditText;
    private Button confirmButton;

    @Override
    protected int getLayoutId() {
        return R.layout.test_activity;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        serverEditText = (EditText) findViewById(R.id.web_server);
        // A missing or empty preference shows as the field's current stored text, whatever
        // PrefsUtils returns for it.
        serverEditText.setText(PrefsUtils.getString(getApplicationContext(), PrefsUtils.serverKey));
        qiniuEditText = (EditText) findViewById(R.id.qiniu_server);
        qiniuEditText.setText(PrefsUtils.getString(getApplicationContext(), PrefsUtils.qiniuKey));
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newUrl = serverEditText.getText().toString();
                // Both keys are rewritten on every click, even when unchanged, and the text is
                // stored exactly as typed. The toast asks for a restart for the new addresses to
                // apply.
                PrefsUtils.putString(getApplicationContext(), PrefsUtils.serverKey, newUrl);
                String qiniuUrl = qiniuEditText.getText().toString();
                PrefsUtils.putString(getApplicationContext(), PrefsUtils.qiniuKey, qiniuUrl);
                Toast.makeText(TestActivity.this, "修改完成，请重新启动应用！", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
