/*
 * Builds Android dialogs from one inflated layout. A Builder collects the title, message, button
 * texts and click listeners. create() inflates the layout, sizes the dialog, fills or hides the
 * title and message views, and wires the two buttons. Each view is looked up by id and skipped
 * when the layout lacks it, so a layout set through setLayout may leave any of them out.
 * Subclasses change the dialog class by overriding createDialog, which create() calls before
 * filling in the views. The returned dialog is not shown; the caller must call show().
 */
package edu.evbetra.library.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import edu.evbetra.library.R;

/**
 * 提示弹出框
 */
public class CommonDialog extends Dialog {
    /**
     * The style goes straight to Dialog; the builder passes dialog_style here.
     */
    public CommonDialog(Context context, int style) {
        super(context, style);
    }

    /**
     * 公用对话框
     */
    public static class Builder {
        private Context context;
        /**
         * The setters fill these fields and create() reads them; a string that is never set stays
         * null, which create() treats the same as empty.
         */
        private String title;
        private String message;
        private String confirmText;
        private String cancelText;
        private OnClickListener confirmListener;
        private OnClickListener cancelListener;
        /**
         * Starts as the default layout from the constructor; setLayout replaces it, and create()
         * inflates whatever id is set when it runs.
         */
        private int layoutId;

        public Builder(Context context) {
            this.context = context;
            // 获取默认layout布局
            this.layoutId = R.layout.yjyx_dialog;
        }

        public Builder setMessage(int message) {
            // The resource is resolved at once; a later call to either setMessage overload
            // replaces the stored text.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setConfirmButton(int confirmTxt, OnClickListener listener) {
            this.confirmText = (String) context.getText(confirmTxt);
            this.confirmListener = listener;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelButton(int cancelTxt, OnClickListener listener) {
            this.cancelText = (String) context.getText(cancelTxt);
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelButton(String cancelTxt, OnClickListener listener) {
            this.cancelText = cancelTxt;
            this.cancelListener = listener;
            return this;
        }

        public CommonDialog create() {
            // The dialog is the screen width minus 200 px wide; for example, a 1080 px screen
            // gives an 880 px dialog, with the height wrapping its content.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // 创建对话框
            View contentView = LayoutInflater.from(context).inflate(layoutId, null);
            // The dialog comes from the overridable factory, so subclasses get their own dialog
            // type while reusing all the wiring below.
            final CommonDialog dialog = createDialog(context);
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(screenWidth - 200, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView titleView = contentView.findViewById(R.id.title);
            // A null or empty title sets the view to GONE so it takes no space; a layout without a
            // title view is passed over.
            if (!TextUtils.isEmpty(title) && titleView != null) {
                titleView.setText(title);
            } else if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            TextView messageView = contentView.findViewById(R.id.message);
            if (!TextUtils.isEmpty(message) && messageView != null) {
                messageView.setText(message);
            } else if (messageView != null) {
                messageView.setVisibility(View.GONE);
            }
            // 设置"确认"按钮
            final Button confirmButton = contentView.findViewById(R.id.confirm_btn);
            if (confirmButton != null) {
                // Without confirm text the button keeps the label defined in the layout.
                if (!TextUtils.isEmpty(confirmText)) {
                    confirmButton.setText(confirmText);
                }
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, not at create(). When a
                        // listener is set, the dialog is not dismissed automatically; the listener
                        // receives the dialog and BUTTON_POSITIVE and must dismiss it itself.
                        if (confirmListener != null) {
                            confirmListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }
            // 设置"取消"按钮
            Button cancelButton = contentView.findViewById(R.id.cancel_btn);
            if (cancelButton != null) {
                if (!TextUtils.isEmpty(cancelText)) {
                    cancelButton.setText(cancelText);
                }
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as the confirm button: a set listener gets BUTTON_NEGATIVE and
                        // owns the dismissal, and without one the click just dismisses.
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }

            return dialog;
        }

        @NonNull
        protected CommonDialog createDialog(Context context) {
            // Default factory; UpdateDialog.UpdateBuilder overrides it to return its own class.
            return new CommonDialog(context, R.style.dialog_style);
        }

        /**
         * Set the title using the given resource id. 使用给定的资源id标题
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the title displayed in the {@link Dialog}. 设置以显示标题
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 自定义布局id
         */
        public Builder setLayout(int layoutId) {
            // Takes effect only if called before create().
            this.layoutId = layoutId;
            return this;
        }
    }
}
