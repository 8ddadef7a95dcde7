/*
 * Each of the three callbacks is empty, so a subclass overrides only the one it needs and the
 * others do nothing.
 */
package edu.evbetra.student.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher的空实现，只重写需要的方法
 */
public class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
