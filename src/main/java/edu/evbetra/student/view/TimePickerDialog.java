/*
 * SafeDialogFragment that hosts a year-month-day TimePickerView in a full-width dialog. Callers
 * call setup() with a context, a fragment manager and a callback, then call showDialog().
 * onCreateDialog builds the dialog, sizes its window and shows the picker. Choosing a date passes
 * it to the callback and dismisses the fragment, and dismissing the picker also dismisses the
 * fragment.
 */
package edu.evbetra.student.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bigkoo.pickerview.TimePickerView;

import edu.evbetra.student.R;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.function.Callback;

import java.util.Calendar;
import java.util.Date;

/**
 * Description: 时间选择对话框
 *
 */
public class TimePickerDialog extends SafeDialogFragment {


    /**
     * Null unless setup() ran; onCreateDialog then falls back to getActivity().
     */
    private Context context;
    private FragmentManager fragmentManager;
    private Callback<Date> callback;
    private Dialog dialog;

    private TimePickerView createPicker(Window window) {

        TimePickerView pickerView = new TimePickerView(context, TimePickerView.Type.YEAR_MONTH_DAY, window);


        Calendar calendar = Calendar.getInstance();
        // In year Y the picker spans Y-50 to Y, so no future years can be chosen.
        pickerView.setRange(calendar.get(Calendar.YEAR) - 50, calendar.get(Calendar.YEAR));

        pickerView.setTime(new Date());
        pickerView.setCyclic(false);
        pickerView.setCancelable(true);

        pickerView.setOnTimeSelectListener(date -> {
            if (TimePickerDialog.this.callback != null) {
                TimePickerDialog.this.callback.accept(date);
            }

            // Dismissed after the callback, so the callback runs while the dialog is still
            // showing.
            TimePickerDialog.this.dismiss();
        });

        pickerView.setOnDismissListener(o -> {
            TimePickerDialog.this.dismiss();
        });

        return pickerView;
    }

    private void applyLayout() {

        // Reads dialog, so this must run after onCreateDialog has created it.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        window.setGravity(Gravity.CENTER);

        // The height is the screen's longer side and the width matches the parent, so the window
        // is at least as tall as the screen in either orientation.
        params.height = AppUtils.getScreenMaxSide();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
    }

    /**
     * setup() must run first; without it, fragmentManager is null.
     */
    public void showDialog() {

        show(fragmentManager, getClass().getSimpleName());
    }

    public void setup(Context context, FragmentManager fm, Callback<Date> callback) {
        this.context = context;
        this.fragmentManager = fm;
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (context == null) context = getActivity();

        dialog = new Dialog(context, R.style.dialog_full_screen_theme);
        dialog.setContentView(R.layout.dialog_time_picker);

        applyLayout();

        // The picker is built on the dialog's window and shown before the dialog is returned to
        // the framework.
        TimePickerView picker = createPicker(dialog.getWindow());
        picker.show();

        return dialog;
    }
}
