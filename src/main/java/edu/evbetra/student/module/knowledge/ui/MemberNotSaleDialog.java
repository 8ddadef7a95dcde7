/*
 * Dialog fragment that shows the member-not-on-sale layout; its confirm button only dismisses it.
 * Callers chain setActivity and then showDialog, because showDialog needs the fragment manager
 * that setActivity stores. The Dialog is built once, on the first onCreateDialog, and returned
 * again on later calls.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import edu.evbetra.student.R;
import edu.evbetra.student.view.SafeDialogFragment;

public class MemberNotSaleDialog extends SafeDialogFragment {

    private Dialog dialog;
    private FragmentManager fragmentManager;
    private Context context;

    /**
     * Centers the window and stretches it to full width; it runs after setContentView in
     * onCreateDialog.
     */
    private void configureWindow() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    public MemberNotSaleDialog setActivity(FragmentActivity activity) {
        this.context = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        return this;
    }

    public void showDialog() {

        // The class's simple name is used as the fragment tag.
        this.show(fragmentManager, this.getClass().getSimpleName());
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The cached dialog is returned unchanged on later calls. When setActivity was never
        // called, the host activity supplies the context.
        if (dialog == null) {
            if (context == null) {
                context = getActivity();
            }
            dialog = new Dialog(context, R.style.Theme_AppCompat_Dialog);
            dialog.setContentView(R.layout.dialog_member_not_sale);
            dialog.findViewById(R.id.confirm_btn).setOnClickListener(
                    v -> {
                        dismiss();
                    }
            );
            configureWindow();
        }

        return dialog;
    }

}
