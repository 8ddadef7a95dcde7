/*
 * Centered text view for empty lists. The shorter constructors chain to the three-argument one
 * with textViewStyle as the default style.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import edu.evbetra.student.R;

/**
 * 列表为空时显示的默认提示，布局中未设置文字时显示“暂无内容”
 */
public class DefaultEmptyView extends AppCompatTextView {

    public DefaultEmptyView(Context context) {
        this(context, null);
    }

    public DefaultEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DefaultEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        // super has already applied any layout text, so the default text and gray apply only when
        // none was given. A layout color given without text is replaced by gray.
        if (TextUtils.isEmpty(getText())) {
            setText(R.string.view_empty);
            setTextColor(Color.GRAY);
        }
    }
}
