/*
 * Stand-in for bigkoo Android-PickerView (com.bigkoo.pickerview), which no registry serves.
 * Picks a date with year, month and day wheels and reports it to its OnTimeSelectListener.
 */
package com.bigkoo.pickerview;

import android.view.Window;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private OnTimeSelectListener timeSelectListener;

    /**
     * The type argument is ignored: only year, month and day wheels are built, whereas the library
     * chooses its wheels by type.
     */
    public TimePickerView(android.content.Context context, Type type, Window window) {
        super(context, window);
        yearPicker = new NumberPicker(context);
        monthPicker = new NumberPicker(context);
        dayPicker = new NumberPicker(context);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        dayPicker.setMinValue(1);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        NumberPicker.OnValueChangeListener updateDays = (picker, oldVal, newVal) -> updateDays();
        yearPicker.setOnValueChangedListener(updateDays);
        monthPicker.setOnValueChangedListener(updateDays);
        wheelsView.addView(yearPicker);
        wheelsView.addView(monthPicker);
        wheelsView.addView(dayPicker);
        Calendar calendar = Calendar.getInstance();
        setRange(calendar.get(Calendar.YEAR) - 100, calendar.get(Calendar.YEAR) + 100);
        setTime(calendar.getTime());
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setRange(int startYear, int endYear) {
        yearPicker.setMinValue(startYear);
        yearPicker.setMaxValue(endYear);
        updateDays();
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDays();
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Whether the wheels wrap round from their last value to their first.
     */
    public void setCyclic(boolean cyclic) {
        yearPicker.setWrapSelectorWheel(cyclic);
        monthPicker.setWrapSelectorWheel(cyclic);
        dayPicker.setWrapSelectorWheel(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    protected void onConfirm() {
        if (timeSelectListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
            timeSelectListener.onTimeSelect(calendar.getTime());
        }
    }
}
