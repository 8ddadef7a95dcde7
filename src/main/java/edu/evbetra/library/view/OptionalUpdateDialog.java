package edu.evbetra.library.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import edu.evbetra.library.R;

/**
 * 可选更新：offers the new version; the user may update now or later.
 */
public class OptionalUpdateDialog extends CommonDialog {

    public OptionalUpdateDialog(Context context, int style) {
        super(context, style);
    }

    public static Dialog showUpdateDialog(Context context, OnClickListener ok,
                                          OnClickListener cancel, String updateMsg) {
        return new CommonDialog.Builder(context) {
            @Override
            @NonNull
            protected CommonDialog createDialog(Context context) {
                return new OptionalUpdateDialog(context, R.style.dialog_style);
            }
        }.setConfirmButton(R.string.update_now, ok)
                .setCancelButton(R.string.library_update_later, cancel)
                .setMessage(updateMsg)
                .setTitle(R.string.library_update_version_optional)
                .create();
    }
}
