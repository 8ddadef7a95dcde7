/*
 * Shows a fixed full-screen message whose confirm button just dismisses it. init stores the
 * context and the fragment manager that showDialog uses. onCreateDialog falls back to the activity
 * when no context was given, builds the dialog once and reuses it afterwards.
 */
package edu.evbetra.student.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import edu.evbetra.student.R;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.view.SafeDialogFragment;

public class StarDialog extends SafeDialogFragment {
    private Context context;
    private FragmentManager fragmentManager;
    private Dialog dialog;

    private void setupWindow() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Window height is the screen's longer side and the width fills the parent.
        wlp.height = AppUtils.getScreenMaxSide();
        wlp.width = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(wlp);
    }

    public void showDialog() {
        super.show(fragmentManager, getClass().getSimpleName());
    }

    public void init(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog_full_screen_theme);
            dialog.setContentView(R.layout.dialog_star);
            dialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> dismiss());
            setupWindow();
        }
        return dialog;
    }
}
