/*
 * Loading dialog with two modes, chosen by the drawable id passed to the constructor. With id 0 it
 * shows a text layout and acts like a plain Dialog. With any other id it plays that frame
 * animation, can be centred over an anchor view, and stays on screen for a minimum time. In that
 * mode show records the start time and dismiss delays the real dismissal until the time has
 * passed. The attached flag, set in onStart and cleared in onDetachedFromWindow, keeps dismiss
 * from acting while the dialog is not showing.
 */
package edu.evbetra.library.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.library.R;

public class LoadingDialog extends Dialog {
    /**
     * Set only in animated mode; showAt uses its presence to tell the modes apart.
     */
    private AnimationDrawable animation;
    private Context context;
    /**
     * True for id 0; it selects the text layout and immediate dismissal.
     */
    private boolean simple;
    /**
     * Exists only in the simple layout and is null in animated mode, which is why setMessage
     * checks simple first.
     */
    TextView messageView;

    public LoadingDialog(Context context, int theme, @DrawableRes int id) {
        super(context, theme);
        if (id == 0) {
            simple = true;
            View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.loading_dialog_old, null);
            setContentView(view);
            messageView = view.findViewById(R.id.tv_loading);
        } else {
            this.context = context;
            View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.loading_dialog, null);
            setContentView(view);
            ImageView loadIcon = view.findViewById(R.id.iv_loading);
            loadIcon.setBackgroundResource(id);
            // The cast requires the given drawable to be an animation list.
            animation = (AnimationDrawable) loadIcon.getBackground();
            // Minimum on-screen time in ms, read from resources only in animated mode; setDuration
            // can replace it.
            liveTime = context.getResources().getInteger(R.integer.default_dialog_live_time_span);
        }
    }

    /* 最短显示时间 */
    private long liveTime;

    /**
     * Wall-clock ms when showAt ran; dismiss measures the minimum time from here.
     */
    private long showStartTime;

    /* 定位 */
    private View anchorView;

    public void setMessage(int text) {
        if (simple) {
            messageView.setText(text);
        }
    }

    public void setDuration(long duration) {
        liveTime = duration;
    }

    /**
     * Does nothing in simple mode, where animation is null. A null anchor shows the dialog without
     * repositioning it.
     */
    public void showAt(View anchor) {
        if (animation != null) {
            anchorView = anchor;
            showStartTime = System.currentTimeMillis();
            super.show();
        }
    }

    /**
     * Set when the dialog starts, in show(), and cleared when its window is detached; dismiss()
     * does nothing before show or after detachment.
     */
    private boolean attached;

    @Override
    public void dismiss() {
        if (attached) {
            if (simple) {
                super.dismiss();
            } else {
                // Example: with liveTime 500, shown at 10000 and dismissed at 10200, the value is
                // 300, so the real dismissal is posted 300 ms later on the main thread; at 10600
                // it is -100 and the dialog closes at once.
                long remaining = liveTime + showStartTime - System.currentTimeMillis();
                if (remaining > 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Calls Dialog.dismiss directly so the minimum-time logic is not run a
                            // second time.
                            LoadingDialog.super.dismiss();
                        }
                    }, remaining);
                } else {
                    super.dismiss();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs only in animated mode on each focus change: it positions the window over the
        // anchor, then starts the animation.
        if (!simple) {
            if (anchorView != null && animation != null) {
                int[] location = new int[2];
                anchorView.getLocationInWindow(location);
                Window window = getWindow();
                // Top-left gravity makes x and y offsets from the top-left corner instead of from
                // the centre.
                window.setGravity(Gravity.TOP | Gravity.LEFT);
                View contentView = window.getDecorView();
                Rect rect = new Rect();
                contentView.getWindowVisibleDisplayFrame(rect);
                WindowManager.LayoutParams wlp = window.getAttributes();
                // Centres the dialog over the anchor: an anchor at x 100 and width 200 with a
                // dialog 120 wide gives 100 + 100 - 60 = 140. For y, rect.top, the top of the
                // visible display frame, is also subtracted.
                wlp.x = location[0] + anchorView.getWidth() / 2 - contentView.getWidth() / 2;
                wlp.y = location[1] + anchorView.getHeight() / 2 - contentView.getHeight() / 2 - rect.top;
                window.setAttributes(wlp);
            }
            if (animation != null) {
                animation.start();
            }
        }
    }

    @Override
    public void show() {
        // Animated mode goes through showAt so the start time is recorded; passing no anchor keeps
        // the default placement.
        if (simple) {
            super.show();
        } else {
            showAt(null);
        }
    }
}
