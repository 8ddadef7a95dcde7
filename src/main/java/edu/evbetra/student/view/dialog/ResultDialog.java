/*
 * A message dialog fragment that builds its Dialog once and keeps it for later shows. attach
 * supplies the context and the manager used by show. show and both dismiss methods check
 * getFragmentManager() to tell whether the fragment is currently added. A message set before the
 * dialog exists is kept and applied when the dialog is created; with no message, a default string
 * is shown.
 */
package edu.evbetra.student.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.view.SafeDialogFragment;

/**
 * 显示一条消息（上传进度、等待提示、结果等）的对话框。先attach再显示。
 */
public class ResultDialog extends SafeDialogFragment {
    /**
     * Set by attach; the context is filled from the host activity if attach was never called.
     */
    private Context context;
    private FragmentManager fragmentManager;
    private Dialog dialog;
    private TextView messageView;
    private CharSequence message;

    /**
     * Must be called before show, which passes the stored manager to the fragment's show.
     */
    public void attach(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    /**
     * 显示对话框。没有设置过消息时显示“提交成功”。
     */
    public void show() {
        // 已在显示（或正要显示）时不再添加
        if (getFragmentManager() == null) {
            // Uses the class's simple name as the fragment tag.
            show(fragmentManager, getClass().getSimpleName());
        }
    }

    /**
     * 更新消息，对话框未显示时显示出来。
     */
    public void showMessage(CharSequence message) {
        // Stored first, so a dialog created after this call shows the latest text.
        this.message = message;
        // The view exists only after the first onCreateDialog, which lets an open dialog update
        // its text in place.
        if (messageView != null) {
            messageView.setText(message);
        }
        show();
    }

    @Override
    public void dismiss() {
        // 从未显示过的对话框没有FragmentManager，无需关闭
        if (getFragmentManager() != null) {
            // Dismissing a fragment that was never added would have no manager to remove it from,
            // so the call is skipped.
            super.dismiss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the host activity when attach did not supply a context.
        if (context == null) {
            context = getActivity();
        }
        // Built once and reused, so showing again keeps the same view and window.
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            messageView = new TextView(context);
            messageView.setPadding(padding, padding, padding, padding);
            messageView.setGravity(Gravity.CENTER);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            dialog.setContentView(messageView);
        }
        // Set on every creation, so a reused dialog shows the latest message or the default text.
        messageView.setText(message != null ? message : context.getString(R.string.view_result_submitted));
        return dialog;
    }
}
