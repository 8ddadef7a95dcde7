/*
 * Shows a one-button message dialog. Call setup and setMessage, then showDialog. onCreateDialog
 * builds the dialog once with the message and a confirm button that dismisses it.
 */
package edu.evbetra.student.module.me.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.view.SafeDialogFragment;

public class FreeUseConfirmDialog extends SafeDialogFragment {

    private String message;
    private FragmentManager fragmentManager;
    private Context context;
    /**
     * Cached; because of this, the message is read only when the dialog is first built.
     */
    private Dialog dialog;

    public FreeUseConfirmDialog setup(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        return this;
    }

    public FreeUseConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public void showDialog() {
        this.show(fragmentManager, this.getClass().getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            // Falls back to the hosting activity when setup was not called, such as after the
            // fragment is recreated.
            dialog = new Dialog(context != null ? context : getActivity(),R.style.no_background);
            dialog.setContentView(R.layout.dialog_freeuse_confirm);
            ((TextView)dialog.findViewById(R.id.tv_msg)).setText(message);
            dialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> dismiss());
        }
        return dialog;
    }

}
