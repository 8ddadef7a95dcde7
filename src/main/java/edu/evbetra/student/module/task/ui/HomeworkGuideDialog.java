/*
 * Shows a centred, full-width guide dialog whose one button dismisses it. The Dialog is created on
 * the first onCreateDialog call and kept in a field, so later shows return that same object with
 * its content view and click listener already set. showDialog shows the fragment through the
 * stored FragmentManager, using the simple class name as its tag.
 */
package edu.evbetra.student.module.task.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import edu.evbetra.student.R;
import edu.evbetra.student.view.SafeDialogFragment;

/**
 * The dialog is built once and reused. setDependencies must run before showDialog,
 * because context and fragmentManager are null until then.
 */
public class HomeworkGuideDialog extends SafeDialogFragment {

    private Dialog dialog;
    private FragmentManager fragmentManager;
    private Context context;

    /**
     * Runs only on the first onCreateDialog call, after the content view is set. MATCH_PARENT
     * width and WRAP_CONTENT height make the dialog span the screen width and be as tall as its
     * layout.
     */
    private void configureWindow() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    public void showDialog() {
        this.show(fragmentManager, this.getClass().getSimpleName());
    }

    public void setDependencies(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            // When setDependencies has not supplied a context, the hosting activity is used
            // instead.
            dialog = new Dialog(context != null ? context : getActivity(), R.style.Theme_AppCompat_Dialog);
            dialog.setContentView(R.layout.dialog_homework_guide);

            View ok = dialog.findViewById(R.id.bt_know);
            // The button only dismisses, so the cached dialog is ready to be shown again.
            ok.setOnClickListener(v -> dismiss());

            configureWindow();
        }
        return dialog;
    }
}
