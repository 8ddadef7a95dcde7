/*
 * Stand-in for bigkoo Android-PickerView (com.bigkoo.pickerview), which no registry serves.
 * The common part of the pickers: a panel with cancel and confirm at the foot of the given window,
 * over a dimmed backdrop.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.OnDismissListener;

public abstract class BasePickerView {

    protected final Context context;
    private final Window window;
    private final FrameLayout rootView;
    /** The row the pickers put their wheels in. */
    protected final LinearLayout wheelsView;
    private OnDismissListener onDismissListener;
    private boolean cancelable;
    private boolean showing;

    /**
     * The panel goes into the content view of the window passed in here, whereas the library finds
     * that view through its Context, which it casts to an Activity.
     */
    public BasePickerView(Context context, Window window) {
        this.context = context;
        this.window = window;
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setOnClickListener(v -> {
            if (cancelable) {
                dismiss();
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        buttons.addView(cancel);
        View space = new View(context);
        buttons.addView(space, new LinearLayout.LayoutParams(0, 0, 1));
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            onConfirm();
            dismiss();
        });
        buttons.addView(confirm);
        panel.addView(buttons);

        wheelsView = new LinearLayout(context);
        wheelsView.setGravity(Gravity.CENTER);
        panel.addView(wheelsView);

        rootView.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Reports the picked value to the listener.
     */
    protected abstract void onConfirm();

    public void show() {
        if (showing) {
            return;
        }
        // The panel appears at once, with none of the slide-in animation the library plays.
        showing = true;
        ViewGroup content = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        content.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        // Unlike the library, which slides the panel out and only when that ends removes it and
        // calls the dismiss listener, this stub removes the view and calls the listener straight
        // away.
        showing = false;
        ((ViewGroup) rootView.getParent()).removeView(rootView);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    /**
     * When true, a tap outside the panel closes the picker.
     */
    public BasePickerView setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public BasePickerView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }
}
