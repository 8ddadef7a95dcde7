/*
 * Lets a tester set a custom web server address and a second server address (qiniuServerEdit),
 * both stored through PreferenceUtil. initViews fills each field with its stored value and wires
 * the confirm button, which trims both inputs, adds a trailing slash where missing, saves them and
 * closes the screen.
 */
package edu.evbetra.main.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import edu.evbetra.library.util.PreferenceUtil;
import edu.evbetra.student.R;

/**
 * 测试地址
 */
public class TestActivity extends BaseActivity {

    EditText webServerEdit;
    EditText qiniuServerEdit;

    private Button confirmButton;

    @Override
    protected int getLayoutId() {
        return R.layout.test_activity;
    }

    @Override
    protected void initViews() {

        webServerEdit = (EditText) findViewById(R.id.web_server);
        String webServer = PreferenceUtil.getString(getApplicationContext(), PreferenceUtil.kCustomWebServer);
        webServerEdit.setText(webServer);

        qiniuServerEdit = (EditText) findViewById(R.id.qiniu_server);
        String qiniuServer = PreferenceUtil.getString(getApplicationContext(), PreferenceUtil.kCustomQiniuServer);
        qiniuServerEdit.setText(qiniuServer);

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String webServer = webServerEdit.getText().toString().trim();
                String qiniuServer = qiniuServerEdit.getText().toString().trim();

                // A missing trailing slash is added, so abc becomes abc/ and a field left empty is
                // saved as /.
                if (!webServer.endsWith("/")) {
                    webServer += "/";
                }
                PreferenceUtil.putString(getApplicationContext(), PreferenceUtil.kCustomWebServer, webServer);

                if (!qiniuServer.endsWith("/")) {
                    qiniuServer += "/";
                }
                PreferenceUtil.putString(getApplicationContext(), PreferenceUtil.kCustomQiniuServer, qiniuServer);

                // The screen closes only after both values are written.
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

}
