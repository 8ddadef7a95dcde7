/*
 * Shows two tabs, login and student registration, in a pager with swiping turned off, so only the
 * tabs change the page. A service-phone link asks for confirmation before it opens the dialer.
 */
package edu.evbetra.student.module.main.ui;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;

import edu.evbetra.library.view.CommonDialog;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.TwoTabPagerAdapter;
import edu.evbetra.student.module.main.vo.AccessViewModel;
import edu.evbetra.library.view.CustomViewPager;

public class AccessActivity extends BaseActivity {

    private AccessViewModel viewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_access;
    }

    @Override
    protected void initListeners() {


    }

    @Override
    protected void loadData() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        CustomViewPager customViewPager = (CustomViewPager) findViewById(R.id.vp);

        String[] tabList = {getString(R.string.login_inside_login), getString(R.string.student_register)};
        customViewPager.setNoScroll(true);
        TwoTabPagerAdapter pagerAdapter = new TwoTabPagerAdapter(getSupportFragmentManager(), tabList);
        customViewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(customViewPager);

        findViewById(R.id.tv_service_telephone).setOnClickListener(v -> showCallDialog());
    }

    private void showCallDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.is_call_telephone));
        builder.setCancelButton(R.string.no, (dialog, which) -> dialog.dismiss());
        builder.setConfirmButton(R.string.yes, (dialog, which) -> {
            // ACTION_DIAL only fills the dialer with the number from R.string.telephone; the user
            // still places the call, so no call permission is needed here.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.telephone)));
            startActivity(intent);
            dialog.dismiss();
        });
        Dialog dialog = builder.create();
        // Outside touches and the back key are both ignored, so the dialog closes only through its
        // yes or no button, and each button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void initViews() {
        // The view model is scoped to the host activity, so anything in this activity that asks
        // the same provider for AccessViewModel gets this same instance.
        viewModel = ViewModelProviders.of(getHostActivity()).get(AccessViewModel.class);
    }
}
