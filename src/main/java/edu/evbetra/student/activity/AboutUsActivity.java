/*
 * Shows the about page: the title bar gets a back arrow and a hidden confirm button, the installed
 * version name is read from the package manager and shown, and two entries react to taps through
 * onClick. The phone entry opens a yes/no dialog that only its buttons can close, handled by
 * NoClickListener and YesClickListener. The market entry tries one specific store app, then a web
 * page in a browser, and shows a toast if neither can be opened.
 */
package edu.evbetra.student.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.AlertDialogHelper;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private TextView versionText;

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new TitleBackListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.about_us);
        // INVISIBLE rather than GONE keeps the button's space, so the title layout does not shift.
        findViewById(R.id.student_title_confirm).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initView() {
        versionText = (TextView) findViewById(R.id.version_name);
        String version = getVersionName();
        versionText.setText(getString(R.string.version_info, version));
        findViewById(R.id.customer_service_telephone).setOnClickListener(this);
        findViewById(R.id.goto_market).setOnClickListener(this);
    }

    /**
     * 获取当前版本号
     */
    public String getVersionName (){
        String versionName = null;
        try {
            // Flags 0 asks for no extra package details; any exception leaves the result null, and
            // that null is then passed into the version_info format.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {
        }

        return versionName;
    }

    /**
     *  拨打客服电话或打开应用市场
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_service_telephone:
                final Dialog callDialog;
                final AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
                builder.setTitle("");
                builder.setMessage(getString(R.string.is_call_telephone));
                builder.setNegativeButton(R.string.no, new NoClickListener(this));
                builder.setPositiveButton(R.string.yes, new YesClickListener(this));
                callDialog = builder.create();
                // Neither an outside touch nor the back key cancels the dialog, so the user must
                // pick yes or no.
                callDialog.setCanceledOnTouchOutside(false);
                callDialog.setCancelable(false);
                callDialog.show();
                break;

            case R.id.goto_market:
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    // Restricting the intent to one store package means startActivity throws when
                    // that app is absent, and that exception is what sends control to the catch
                    // block.
                    intent.setPackage("com.tencent.android.qqdownloader");

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                } catch (Exception e) {
                    // 打开应用商店失败，打开该应用的下载页面
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.qq.com/#id=detail&appid=YOUR_APP_ID"));
                    // resolveActivity returns null when no installed app can view the URL, so the
                    // toast is shown instead of starting an activity that cannot be resolved.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        //启动失败，判断没有安装浏览器：
                        ToastUtils.show(getApplicationContext(), R.string.no_brower);
                    }
                }
        }
    }

}
