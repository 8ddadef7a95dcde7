/*
 * Warns that some questions are still unanswered, shows how many, and lets the user go back to
 * answering or confirm anyway. init supplies the context, fragment manager, confirm action and
 * count, and must run before showing, because onCreateDialog uses the stored context with no
 * activity fallback. The dialog and its text are built once, so a later init with a new count does
 * not update a cached dialog.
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

public class UnfinishDialog extends SafeDialogFragment {
    private Context context;
    private FragmentManager fragmentManager;
    private Dialog dialog;
    private Runnable onConfirm;
    private TextView countView;
    private TextView titleView;
    private TextView continueView;
    private TextView confirmView;
	private int unfinishedCount;

	private void setupWindow() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        wlp.height = AppUtils.getScreenMaxSide();
        wlp.width = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(wlp);
    }

    public void showDialog() {
        super.show(fragmentManager, getClass().getSimpleName());
    }

	public void init(Context context, FragmentManager fragmentManager, Runnable onConfirm,
					 int unfinishedCount) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.onConfirm = onConfirm;
		this.unfinishedCount = unfinishedCount;
	}

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog_full_screen_theme);
            dialog.setContentView(R.layout.dialog_unfinish);

            countView = (TextView) dialog.findViewById(R.id.tv_count);
            titleView = (TextView) dialog.findViewById(R.id.tv);
            continueView = (TextView) dialog.findViewById(R.id.tv_continue);
            confirmView = (TextView) dialog.findViewById(R.id.tv_confirm);

			// The count is formatted into the localized notice string.
			countView.setText(context.getString(R.string.notice_have_no_answer_item2, unfinishedCount));

            continueView.setOnClickListener(v -> dismiss());
            // Confirm runs the action without dismissing; continue only dismisses.
            confirmView.setOnClickListener(v -> onConfirm.run());
            setupWindow();
        }
        return dialog;
    }
}
