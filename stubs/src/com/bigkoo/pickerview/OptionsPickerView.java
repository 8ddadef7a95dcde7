/*
 * Stand-in for bigkoo Android-PickerView (com.bigkoo.pickerview), which no registry serves.
 * Picks one item of a list with a wheel and reports its index to its OnOptionsSelectListener.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Window;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    private final NumberPicker optionsPicker;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context, Window window) {
        super(context, window);
        optionsPicker = new NumberPicker(context);
        optionsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheelsView.addView(optionsPicker);
    }

    /**
     * Each item is shown through String.valueOf here, whereas the library first takes the picker
     * text of items that implement its IPickerViewData.
     */
    public void setPicker(List<T> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        optionsPicker.setDisplayedValues(null);
        optionsPicker.setMinValue(0);
        optionsPicker.setMaxValue(Math.max(names.length - 1, 0));
        if (names.length > 0) {
            optionsPicker.setDisplayedValues(names);
        }
    }

    /**
     * Whether the wheel wraps round from its last item to its first.
     */
    public void setCyclic(boolean cyclic) {
        optionsPicker.setWrapSelectorWheel(cyclic);
    }

    public void setSelectOptions(int option1) {
        optionsPicker.setValue(option1);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    protected void onConfirm() {
        if (optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(optionsPicker.getValue(), 0, 0);
        }
    }
}
