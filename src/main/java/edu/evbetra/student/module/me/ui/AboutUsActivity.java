/*
 * About screen that shows the app's version name, offers a confirm dialog that opens the phone
 * dialer with the support number, and opens the app's store page. initListeners wires the title
 * bar. loadData fills the version text and registers this activity as click handler for the two
 * action views, and onClick tells those clicks apart by view id.
 */
package edu.evbetra.student.module.me.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.CommonDialog;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener
{
    private TextView versionText;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initListeners()
    {
        //back
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AboutUsActivity.this.finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.student_title_content);
        title.setText(R.string.about_us);
        // INVISIBLE rather than GONE keeps the confirm button's space in the title bar layout.
        findViewById(R.id.student_title_confirm).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void loadData()
    {
        versionText = (TextView) findViewById(R.id.version_name);

        // A null version name is formatted into the string as the text null.
        versionText.setText(getString(R.string.version_info, getVersionName()));

        findViewById(R.id.customer_service_telephone).setOnClickListener(this);
        findViewById(R.id.goto_market).setOnClickListener(this);
    }

    @Override
    protected void initViews()
    {

    }


    /**
     * Reads versionName from the package manager with flag 0, asking for no extra info; returns
     * null when the lookup throws and passes a null versionName through unchanged.
     */
    public String getVersionName()
    {
        String strName = null;
        PackageInfo pInfo = null;
        try
        {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (Exception e)
        {
            return strName;
        }
        strName = pInfo.versionName;
        return strName;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.customer_service_telephone:
            {
                CommonDialog.Builder builder = new CommonDialog.Builder(this);
                builder.setTitle("");
                builder.setMessage(getString(R.string.is_call_telephone));
                builder.setCancelButton(R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.setConfirmButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.telephone)));
                        AboutUsActivity.this.startActivity(intent);
                        dialog.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                // Neither outside touches nor back close the dialog, so it ends only through the
                // yes or no button.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                break;
            }
            case R.id.goto_market:
            {
                try
                {
                    //指定到应用宝应用市场
                     Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Limits the intent to one store app's package; if that app is not installed,
                    // startActivity throws and the catch falls back to the store's web page.
                    intent.setPackage("com.tencent.android.qqdownloader");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.qq.com/#id=detail&appid=YOUR_APP_ID"));
                    // resolveActivity returns null when no app can open the web link, so a toast
                    // is shown instead of letting startActivity throw.
                    if (intent.resolveActivity(getPackageManager()) != null)
                    {
                        startActivity(intent);
                    }
                    else
                    {
                        ToastUtils.showToast(getApplicationContext(), R.string.no_brower);
                    }
                }
            }
        }
    }
}
