/*
 * A CommonDialog variant for forced-update prompts. showUpdateDialog drives the builder with the
 * dialog_update layout, fixed button and title strings and the given message. UpdateBuilder's
 * createDialog override makes create() return an UpdateDialog. On show, the title and confirm
 * button turn red and an error icon is set; on Lollipop and newer an animated vector icon replaces
 * it and starts, and dismiss stops that animation.
 */
package edu.evbetra.library.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.library.R;

public class UpdateDialog extends CommonDialog {
    private AnimatedVectorDrawable forceAnimation;

    public UpdateDialog(Context context, int style) {
        super(context, style);
    }

    /**
     * 强制更新
     */
    public static Dialog showUpdateDialog(Context context, OnClickListener ok,
                                          OnClickListener cancel, String updateMsg) {
        // Returns the built dialog without showing it. ok and cancel become the button listeners;
        // if either is null, that button simply dismisses.
        return new UpdateBuilder(context).setLayout(R.layout.dialog_update)
                .setConfirmButton(R.string.update_now, ok)
                .setCancelButton(R.string.quit, cancel)
                .setMessage(updateMsg)
                .setTitle(R.string.update_version_force)
                .create();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startAnimation() {
        forceAnimation = (AnimatedVectorDrawable) getContext().getDrawable(R.drawable.force_update);
        if (forceAnimation != null) {
            ((ImageView) findViewById(R.id.iv_ic)).setImageDrawable(forceAnimation);
            forceAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        // The animation exists only if startAnimation ran, and that requires Lollipop.
        if (forceAnimation != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            forceAnimation.stop();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // The layout must contain iv_ic, title and confirm_btn, because the lookups below are cast
        // and used directly.
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_error);
        ((ImageView) findViewById(R.id.iv_ic)).setImageDrawable(drawable);
        ((TextView) findViewById(R.id.title)).setTextColor(Color.RED);
        ((Button) findViewById(R.id.confirm_btn)).setTextColor(Color.RED);
        // On Lollipop and newer, the static error icon just set is replaced by the animated one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startAnimation();
        }
        super.show();
    }

    static class UpdateBuilder extends CommonDialog.Builder {

        public UpdateBuilder(Context context) {
            super(context);
        }

        @Override
        @NonNull
        protected CommonDialog createDialog(Context context) {
            // Uses the same style as the base builder; only the dialog class differs.
            return new UpdateDialog(context, R.style.dialog_style);
        }
    }
}
