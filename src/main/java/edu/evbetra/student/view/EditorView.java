/*
 * Edit text that runs an optional runnable when back is pressed, before the input method handles
 * the key.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * 答案输入框：软键盘弹出时按返回键，除收起键盘外还执行设置的runnable（如关闭输入对话框）
 */
public class EditorView extends AppCompatEditText {

    private Runnable runnable;

    public EditorView(Context context) {
        super(context);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP counts, so one press runs the runnable once. The key still goes to super
        // and its result is returned unchanged, so normal back handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && runnable != null) {
            runnable.run();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
