/*
 * Shows a full-screen notice dialog built from dialog_rank_question, which closes when its
 * bt_iknow button is pressed. The Dialog is cached in a field, so later onCreateDialog calls on
 * the same fragment instance return the same Dialog.
 */
package edu.evbetra.student.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import edu.evbetra.student.R;

public class RankQuestionDialog extends SafeDialogFragment {
    Dialog dialog;
    /**
     * Needs dialog to be assigned; centres the window and stretches it to fill both dimensions.
     */
    private void configureWindow() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.height=WindowManager.LayoutParams.MATCH_PARENT;
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog only once per fragment instance.
        if(dialog==null)
        {

            dialog=new Dialog(getActivity(),R.style.guide_theme);
            dialog.setContentView(R.layout.dialog_rank_question);
            configureWindow();
            dialog.findViewById(R.id.bt_iknow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the fragment, not just the Dialog, so the fragment state is
                    // cleaned up with it.
                    dismiss();
                }
            });
        }

        return dialog;

    }
}
