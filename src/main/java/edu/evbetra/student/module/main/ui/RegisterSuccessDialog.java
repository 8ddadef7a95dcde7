/*
 * Non-cancelable dialog shown after a successful registration. Its two paths both end in
 * viewModel.login: go straight to the main screen, or first enter a class code in CheckCodeDialog.
 * attach must be called before showDialog, because showDialog shows the fragment with the
 * FragmentManager taken from the attached activity.
 */
package edu.evbetra.student.module.main.ui;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.vo.AccessViewModel;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.view.SafeDialogFragment;

/**
 * Description : 注册成功的弹窗
 */
public class RegisterSuccessDialog extends SafeDialogFragment {

    /**
     * Set only by attach; showDialog passes it to show.
     */
    private FragmentManager fragmentManager;
    private AccessViewModel viewModel;
    private Context context;

    private Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built once and cached, so a later onCreateDialog returns the same dialog with its
        // listeners. The context comes from the hosting activity.
        if (null == dialog) {
            // The view model is the activity-scoped one whose username and password
            // RegisterFragment filled, so login uses the credentials just registered.
            viewModel = ViewModelProviders
                    .of(getActivity())
                    .get(AccessViewModel.class);

            dialog = new Dialog(getActivity(), R.style.anim_activity);
            dialog.setContentView(R.layout.dialog_register_success);
            dialog.setCancelable(false);

            Button joinClassButton = (Button) dialog.findViewById(R.id.bt_join_class);
            TextView goToMain = (TextView) dialog.findViewById(R.id.tv_go_main);
            //进入主页
            goToMain.setOnClickListener((v) -> {
                viewModel.login(getActivity());
            });

            //加入班级
            joinClassButton.setOnClickListener((v) -> {
                // Join-class path: login runs only from the check-code callback, after a code has
                // been submitted.
                new CheckCodeDialog()
                        .attachActivity(getActivity())
                        .setConfig(CheckCodeDialog.CheckCodeConfig.create(2, false))
                        .setCallback((input) -> {
                            viewModel.login(getActivity());
                        }).showDialog();
            });
            setupWindow();
        }
        return dialog;
    }

    /**
     * Centers the window at full width, with its height set to the screen's longest side.
     */
    private void setupWindow() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        wlp.height = AppUtils.getScreenMaxSide();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
    }

    /**
     * Must be called before showDialog; it supplies both the context and the fragment manager.
     */
    public RegisterSuccessDialog attach(FragmentActivity activity) {
        // Stores the activity and its support FragmentManager, and returns this so the call can
        // chain into showDialog.
        this.context = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        return this;
    }


    public void showDialog() {
        // The tag is the simple class name, RegisterSuccessDialog.
        show(fragmentManager, getClass().getSimpleName());
    }
}
