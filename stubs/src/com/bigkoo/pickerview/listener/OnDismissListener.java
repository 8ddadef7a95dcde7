/*
 * Stand-in for bigkoo Android-PickerView (com.bigkoo.pickerview), which no registry serves.
 * Told when a picker closes; o is the picker.
 */
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
