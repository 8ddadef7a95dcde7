/*
 * Dialog for entering a class or group code. Callers chain attachActivity, setConfig and
 * optionally setCallback, then showDialog. onCreateDialog builds the view once from the
 * CheckCodeConfig texts and caches it. Its confirm button runs submitCode, which checks the code
 * and the network and then sends the code through LoginHelper.changeClass. On success a centered
 * toast appears and the callback receives the response; submitCode does not dismiss the dialog
 * itself.
 */
package edu.evbetra.student.module.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import edu.evbetra.library.utils.CommonUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.LoginHelper;
import edu.evbetra.student.utils.function.Callback;
import edu.evbetra.student.view.SafeDialogFragment;

/**
 * 加入班级、分组.
 */
public class CheckCodeDialog extends SafeDialogFragment {
    /**
     * Built once in onCreateDialog and returned again on later calls, so the view fields stay
     * bound to this one dialog.
     */
    private Dialog dialog;
    private Context context;
    private FragmentManager fragmentManager;

    private TextView titleView;
    private TextView subtitleView;
    private EditText codeInput;
    private Button confirmButton;

    private CheckCodeConfig config;

    private Callback<BaseResponse> callback;
    // 居中显示，宽度铺满
    private void setupWindow() {
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        // Height is AppUtils.getScreenMaxSide(), so the window takes that fixed height instead of
        // wrapping its content.
        lp.height = AppUtils.getScreenMaxSide();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
    }

    /**
     * Must be called before showDialog: onCreateDialog builds with context, and showDialog needs
     * fragmentManager.
     */
    public CheckCodeDialog attachActivity(FragmentActivity activity) {
        context = activity;
        fragmentManager = activity.getSupportFragmentManager();
        return this;
    }

    public CheckCodeDialog setConfig(CheckCodeConfig config) {
        this.config = config;
        return this;
    }

    public CheckCodeDialog setCallback(Callback<BaseResponse> callback){
        this.callback = callback;
        return this;
    }

    public void showDialog(){
        // The simple class name serves as the fragment tag.
        show(fragmentManager, this.getClass().getSimpleName());
    }

    public void submitCode() {
        String code = codeInput.getText().toString();
        Context ctx;
        {
            // The application context is taken once here and used for all toasts, including the
            // one in the asynchronous success handler.
            ctx = getActivity().getApplicationContext();
        }

        // Empty input or a missing network stops early with a toast and sends no request.
        if(TextUtils.isEmpty(code)){
            ToastUtils.showToast(ctx, R.string.checkcode_empty);
            return;
        }

        if (!CommonUtils.isNetworkConnected(YjyxApplication.getAppContext())) {
            ToastUtils.showToast(ctx,R.string.network_fail);
            return;
        }

        // The lambda is the success path; callback may be null and is then skipped.
        LoginHelper.changeClass(code, response -> {
            ToastUtils.showToastWithGravity(ctx, R.string.join_success, Gravity.CENTER);
            if(callback != null) callback.accept(response);
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            // config must be set through setConfig before the dialog is created, or a
            // NullPointerException is thrown here.
            if (config == null) throw new NullPointerException("bind info must be set");

            dialog = new Dialog(context, R.style.anim_activity);
            dialog.setContentView(R.layout.dialog_checkcode);

            titleView = (TextView) dialog.findViewById(R.id.text);
            subtitleView = (TextView) dialog.findViewById(R.id.text1);
            titleView.setText(config.titleRes);
            subtitleView.setText(config.subtitleRes);

            codeInput = (EditText) dialog.findViewById(R.id.checkcode);
            codeInput.setHint(config.hintRes);
            codeInput.requestFocus();

            confirmButton = (Button) dialog.findViewById(R.id.confirm);
            confirmButton.setText(config.buttonRes);
            confirmButton.setOnClickListener((view) -> submitCode());

            // dismissAllowingStateLoss lets closing work even after the host state was saved.
            View.OnClickListener cancel = (view) -> dismissAllowingStateLoss();
            // With the title bar, its back image closes the dialog, its title shows the button
            // text, and tv_back is hidden but keeps its space. Without it, tv_back closes the
            // dialog and title_new_title is removed from the layout.
            if(config.showTitleBar) {
                dialog.findViewById(R.id.student_title_back_img).setOnClickListener(cancel);
                ((TextView) dialog.findViewById(R.id.student_title_content)).setText(config.buttonRes);
                dialog.findViewById(R.id.tv_back).setVisibility(View.INVISIBLE);
            }else {
                dialog.findViewById(R.id.tv_back).setOnClickListener(cancel);
                dialog.findViewById(R.id.title_new_title).setVisibility(View.GONE);
            }
            setupWindow();
        }
        return dialog;
    }

    public static class CheckCodeConfig {
        /**
         * create accepts only 1 and 2.
         */
        int type; // 1: 加入分组 2: 加入班级

        @StringRes
        int titleRes;

        @StringRes
        int subtitleRes;

        @StringRes
        int hintRes;

        @StringRes
        int buttonRes;

        boolean showTitleBar;

        /**
         * Picks the four string resources by type: 2 gives the class texts, 1 the group texts, and
         * any other value throws IllegalArgumentException.
         */
        public static CheckCodeConfig create(int type, boolean showTitleBar) {
            CheckCodeConfig config = new CheckCodeConfig();
            config.showTitleBar = showTitleBar;
            config.type = type;
            if(type == 2) { // 班级
                config.titleRes = R.string.stu_check_class_code;
                config.subtitleRes = R.string.stu_check_class_code1;
                config.hintRes = R.string.stu_check_class_code_hint;
                config.buttonRes = R.string.join_class;
            }else if(type == 1){ // 分组
                config.titleRes = R.string.stu_check_group_code;
                config.subtitleRes = R.string.stu_check_group_code1;
                config.hintRes = R.string.stu_check_class_group_hint;
                config.buttonRes = R.string.join_group;
            }else {
                throw new IllegalArgumentException("no support type");
            }
            return config;
        }
    }

}
