/*
 * Button that disables itself and counts down one minute, showing the whole seconds left on each
 * tick. Every start and stop first goes through cancelTimer, so at most one timer runs and a stale
 * timer cannot overwrite the text.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import edu.evbetra.student.R;

/**
 * 获取验证码按钮：倒计时60秒，期间不可点击，显示剩余秒数
 */
public class CountDownButton extends AppCompatButton {

    /**
     * Null whenever no countdown runs.
     */
    private CountDownTimer timer;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 开始倒计时。已在倒计时中则重新开始。
     */
    public void startCountDown() {
        cancelTimer();
        setEnabled(false);
        // 60000 ms in 1000 ms ticks. The division truncates, so 59999 ms left shows 59.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(getContext().getString(R.string.view_count_down, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // The end of the count reuses stopCountDown, so the text and enabled state match a
                // manual stop.
                stopCountDown();
            }
        };
        timer.start();
    }

    /**
     * 停止倒计时，按钮恢复可点击。
     */
    public void stopCountDown() {
        cancelTimer();
        setEnabled(true);
        setText(R.string.view_count_down_again);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 界面销毁后不再更新文字
        cancelTimer();
        super.onDetachedFromWindow();
    }
}
