/*
 * Shows a two-item gender picker inside a dialog fragment and passes the chosen label's text to a
 * callback. setup must be called before showPicker, because showPicker uses the stored
 * FragmentManager. onCreateDialog builds the dialog, sizes its window, and shows an
 * OptionsPickerView inside that window. Choosing an option or closing the picker dismisses the
 * fragment.
 */
package edu.evbetra.student.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bigkoo.pickerview.OptionsPickerView;

import edu.evbetra.student.R;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.function.Callback;

import java.util.ArrayList;
import java.util.List;

public class GenderPickerDialog extends SafeDialogFragment {

    private Dialog dialog;

    private Context context;
    private FragmentManager fragmentManager;
    private Callback<String> callback;

    /**
     * Items are ordered female then male, so option1 is 0 for female and 1 for male; index 0 is
     * preselected.
     */
    private OptionsPickerView buildPicker(Window window) {

        final List<String> items = new ArrayList<>();
        items.add(getString(R.string.female));
        items.add(getString(R.string.male));

        OptionsPickerView optionsOrg = new OptionsPickerView(context,window);
        optionsOrg.setPicker(items);
        optionsOrg.setCyclic(false);
        optionsOrg.setSelectOptions(0);
        optionsOrg.setOnOptionsSelectListener((option1, option2, option3) -> {
            // Guards against an empty list before the item is read by index.
            if (items.size() < 1) return;
            if (callback != null) {
                callback.accept(items.get(option1));
            }
            dismiss();
        });
        // Closing the picker by any route also dismisses the fragment, so no empty dialog stays on
        // screen.
        optionsOrg.setOnDismissListener(cancelled -> dismiss());
        return optionsOrg;
    }

    private void configureWindow() {
        // Depends on dialog already being assigned in onCreateDialog.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The height comes from AppUtils.getScreenMaxSide while the width fills the screen.
        params.height = AppUtils.getScreenMaxSide();
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    public void showPicker() {
        // The class's simple name is used as the fragment tag.
        show(fragmentManager, getClass().getSimpleName());
    }

    public void setup(Context context,
                      FragmentManager fragmentManager,
                      Callback<String> callback) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the host activity when setup was not called, for example when the fragment
        // is recreated.
        if (context == null) context = getActivity();
        dialog = new Dialog(context, R.style.dialog_full_screen_theme);
        dialog.setContentView(R.layout.dialog_time_picker);
        configureWindow();
        buildPicker(dialog.getWindow()).show();
        return dialog;
    }
}
