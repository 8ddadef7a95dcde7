/*
 * Asks the user to confirm finishing: the continue button dismisses the dialog and the confirm
 * button runs the Runnable given to init. init must run before showing, because onCreateDialog
 * builds the dialog from the stored context with no fallback to the activity. The dialog is built
 * once and then cached.
 */
package edu.evbetra.student.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.view.SafeDialogFragment;

public class FinishConfirmDialog extends SafeDialogFragment {
    private Context context;
    private FragmentManager fragmentManager;
    private Dialog dialog;
    private TextView continueView;
    private TextView confirmView;
    private Runnable onConfirm;

    private void setupWindow() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Window height is set to the screen's longer side.
        wlp.height = AppUtils.getScreenMaxSide();
        wlp.width = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(wlp);
    }

    public void showDialog() {
        super.show(fragmentManager, getClass().getSimpleName());
    }

    public void init(Context context, FragmentManager fragmentManager, Runnable onConfirm) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.onConfirm = onConfirm;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog_full_screen_theme);
            dialog.setContentView(R.layout.dialog_finish_confirm);

            continueView = (TextView) dialog.findViewById(R.id.tv_continue);
            confirmView = (TextView) dialog.findViewById(R.id.tv_confirm);
            continueView.setOnClickListener(v -> dismiss());
            // Confirm does not dismiss; the Runnable decides what happens next.
            confirmView.setOnClickListener(v -> onConfirm.run());
            setupWindow();
        }
        return dialog;
    }
}
