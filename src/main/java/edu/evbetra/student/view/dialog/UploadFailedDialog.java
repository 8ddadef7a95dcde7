/*
 * Tells the user an upload failed and offers a retry. init stores the context, fragment manager
 * and a Handler. The retry button posts an empty message to that handler and then dismisses, while
 * the title bar's back image only dismisses. onCreateDialog builds the dialog once and needs init
 * to have run first, because it uses the stored context directly.
 */
package edu.evbetra.student.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.view.SafeDialogFragment;

public class UploadFailedDialog extends SafeDialogFragment {
	private Context context;
	private Handler handler;
	private FragmentManager fragmentManager;
	private Dialog dialog;

	private void setupWindow() {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// Height is the screen's longer side.
		wlp.height = AppUtils.getScreenMaxSide();
		wlp.width = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(wlp);

	}

	/**
	 * Needs the content view set first, since it looks views up inside the dialog; subclasses may
	 * override it to change the title bar.
	 */
	protected void setupViews() {
		dialog.findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UploadFailedDialog.this.dismiss();
			}
		});
		TextView titleView = (TextView) dialog.findViewById(R.id.student_title_content);
		titleView.setText(R.string.upload_failed);
	}

	public void init(Context context, FragmentManager fragmentManager, Handler handler) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.handler = handler;
	}

	public void showDialog() {
		super.show(fragmentManager, getClass().getSimpleName());
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.dialog_full_screen_theme);
			dialog.setContentView(R.layout.fragment_upload_failed_dialog);
			setupViews();
			dialog.findViewById(R.id.tv_upload_again).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tells the handler's owner to retry the upload
					handler.sendEmptyMessage(3435);
					// Dismisses only after posting, so the message is already queued when the
					// dialog goes away.
					UploadFailedDialog.this.dismiss();
				}
			});
			setupWindow();
		}
		return dialog;
	}
}
