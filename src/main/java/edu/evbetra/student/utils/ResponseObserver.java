/*
 * Adapts an RxJava observer to server responses: it can show a loading dialog when the
 * subscription starts, sends each response to a success callback or, on a nonzero retcode, into
 * the error path, and turns errors into toasts or caller handlers. A Builder and three static
 * factories assemble instances, while LoadingHandler owns the dialog and is driven by messages 1
 * and 2. When the dialog is cancelable, its cancel comes back through CancelListener.onCancel and
 * disposes the subscription. Dismissal happens at most once per observer because the handler
 * reference is cleared after the first dismiss.
 */
package edu.evbetra.student.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.LoadingDialog;
import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.utils.function.Callback;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * 自定义RetrofitCb
 */
public class ResponseObserver<T extends BaseResponse> extends io.reactivex.observers.DisposableObserver
        implements CancelListener {
    /**
     * Null when no loading message or no context was given, which turns every dialog step into a
     * no-op.
     */
    private LoadingHandler loadingHandler;
    private Context context;
    @StringRes
    private int errorMsgRes;
    private SuccessCallback<T> successCallback;
    private ExceptionHandler errorCallback;
    /**
     * Called last in onError, after any toast or handler.
     */
    private ErrorCallback cancelCallback;

    /**
     * Handed to the dialog as its duration when loadingMode is 0.
     */
    private long delayMs;
    private int loadingMode;
    /**
     * When true, a nonzero retcode is treated as success.
     */
    private boolean ignoreRetcode;
    /**
     * When true, each response first goes through AppUtils.handleResponseCode, which can consume
     * it.
     */
    private boolean checkLogin;

    public interface SuccessCallback<T> {
        void accept(T t);
    }

    public interface ExceptionHandler {
        void handle(Throwable e);
    }

    public interface ErrorCallback {
        /**
         * 异步执行过程中的异常
         *
         * @param throwable 异常
         */
        void accept(Throwable throwable);
    }

    public ResponseObserver(Context context, @StringRes int loadingMsgRes,
                            @StringRes int errorMsgRes, boolean cancelable,
                            SuccessCallback<T> successCallback,
                            ExceptionHandler errorCallback,
                            ErrorCallback cancelCallback,
                            View anchor, long delayMs, int loadingMode,
                            boolean ignoreRetcode, boolean checkLogin) {
        if (loadingMsgRes != 0 && context != null) {
            this.loadingHandler = new LoadingHandler(context, this, loadingMsgRes, cancelable, anchor);
        }
        this.context = context;
        // Falls back to the application context so toasts and analytics still have a context.
        if (this.context == null) {
            this.context = YjyxApplication.appContext;
        }
        this.errorMsgRes = errorMsgRes;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.cancelCallback = cancelCallback;

        this.delayMs = delayMs;
        this.loadingMode = loadingMode;
        this.ignoreRetcode = ignoreRetcode;
        this.checkLogin = checkLogin;
    }

    /**
     * Only error text, success callback, error callback and ignoreRetcode can be set; cancelable
     * stays false, delay and mode stay 0, the login check stays on and build passes a null anchor.
     */
    public static class Builder<T extends BaseResponse> {
        @StringRes
        @DrawableRes
        int loadingRes;
        @StringRes
        int errorRes;

        boolean cancelable;
        Context context;
        SuccessCallback<T> successCallback;
        ExceptionHandler cancelCallback;
        ErrorCallback errorCallback;
        View view;

        long delayMs;
        int loadingMode;
        boolean ignoreRetcode;
        boolean checkLogin;

        public Builder() {
            this(null);
        }

        public Builder(Context context) {
            // A loading dialog with the default loading text is used only when a context is
            // supplied.
            this(context, context != null);
        }

        public Builder(Context context, boolean isProgressDialog) {
            this.context = context;
            this.loadingRes = isProgressDialog ? R.string.loading : 0;
            this.errorRes = 0;
            this.cancelable = false;
            this.successCallback = null;
            this.cancelCallback = null;
            this.errorCallback = null;
            this.view = null;

            this.delayMs = 0;
            this.loadingMode = 0;
            this.ignoreRetcode = false;
            this.checkLogin = true;
        }

        public Builder<T> setErrorRes(@StringRes int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        public Builder<T> setSuccessCallback(SuccessCallback<T> callback) {
            this.successCallback = callback;
            return this;
        }

        public Builder<T> setErrorCallback(ErrorCallback callback) {
            this.errorCallback = callback;
            return this;
        }

        public Builder<T> setIgnoreRetcode(boolean ignoreRetcode) {
            this.ignoreRetcode = ignoreRetcode;
            return this;
        }

        public ResponseObserver<T> build() {
            // Arguments are positional: the builder's cancelCallback fills the observer's
            // ExceptionHandler slot and its errorCallback fills the observer's cancelCallback
            // slot, so a callback from setErrorCallback runs at the end of onError, after the
            // default toasts.
            return new ResponseObserver<>(context, loadingRes, errorRes, cancelable,
                    successCallback, cancelCallback, errorCallback, null,
                    delayMs, loadingMode, ignoreRetcode, checkLogin);
        }
    }

    public static <T extends BaseResponse> ResponseObserver subscribe(final Callback<T> callback) {
        // No context, so no loading dialog; errors fall through to the default toasts.
        return new Builder<T>().setSuccessCallback(callback::accept).build();
    }

    public static <T extends BaseResponse> ResponseObserver subscribeWithError(
            final Callback<T> successCallback, final Callback<Throwable> errorCallback) {
        // The null check lets callers pass no error callback; either way the default toasts in
        // onError still show.
        return new Builder<T>().setSuccessCallback(successCallback::accept)
                .setErrorCallback(e -> {
                    if (errorCallback != null) {
                        errorCallback.accept(e);
                    }
                }).build();
    }

    /**
     * No context and no callbacks: the response is still checked for login and retcode, and
     * failures still produce default toasts.
     */
    public static io.reactivex.Observer<BaseResponse> silent() {
        return new Builder< BaseResponse>().build();
    }

    private void hideLoading() {
        if (loadingHandler != null) {
            // Message 1 makes LoadingHandler show the dialog. This is posted from onStart() when the
            // subscription starts.
            loadingHandler.obtainMessage(1)
                    .sendToTarget();
        }
    }

    /**
     * Message 2 makes LoadingHandler dismiss the dialog.
     */
    private void dismissLoading() {
        if (loadingHandler != null) {
            Message message = Message.obtain(loadingHandler, 2);
            if (loadingMode == 0) {
                // Mode 0 passes delayMs to the dialog as its duration; any other mode passes 0.
                loadingHandler.setDuration(delayMs);
                loadingHandler.sendMessage(message);
            } else {
                loadingHandler.setDuration(0);
                loadingHandler.sendMessage(message);
            }

            // Clearing the reference makes later calls, such as onError after a throwing success
            // callback, no-ops.
            loadingHandler = null;
        }
    }

    @Override
    public void onCancel() {
        // dispose stops any further delivery to this observer.
        if (!isDisposed()) {
            dispose();
        }
    }

    public void onResponse(T response) {
        if (checkLogin) {
            // A true return means the response code was handled there, and nothing else runs.
            if (AppUtils.handleResponseCode(context.getApplicationContext(), response)) {
                return;
            }
        }

        if (response.retcode != 0 && !ignoreRetcode) {
            // The server's message becomes an ArgumentsException, which onError shows as a toast
            // when no handler is set.
            onError(new ArgumentsException(response.getMsg()));
        } else {
            dismissLoading();

            if (successCallback != null) {
                try {
                    successCallback.accept(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A throwing success callback is sent on to onError with only its message
                    // kept; the dialog is already dismissed by then.
                    onError(new RuntimeException(e.getMessage()));
                }
            }
        }
    }

    @Override
    @CallSuper
    public void onStart() {
        // 请求开始时显示加载对话框
        hideLoading();
    }

    @Override
    public void onComplete() {
        // ignore
    }

    @Override
    @CallSuper
    public void onError(Throwable e) {
        // Runs first so the dialog closes no matter which branch follows.
        dismissLoading();

        // 打印错误提示信息
        if (errorMsgRes != 0) {
            // The configured error text is shown in addition to whatever the branches below do.
            ToastUtils.showToast(context, errorMsgRes);
        }
        if (errorCallback != null) {
            errorCallback.handle(e);
        } else if (e instanceof ArgumentsException) {
            ToastUtils.showToast(context, e.getMessage());
        } else {
            // Without a handler, the toast is chosen by type: connection and host-lookup failures,
            // then timeouts, then anything else, which is also reported to the analytics SDK.
            if (e instanceof SocketException || e instanceof UnknownHostException) {
                // 网络错误
                ToastUtils.showToast(context, R.string.network_fail);
            } else if (e instanceof SocketTimeoutException) {
                // 网络超时
                ToastUtils.showToast(context, R.string.socket_time_out);
            } else {
                if (e instanceof HttpException) {
                }
                // 上传异常至友盟
                MobclickAgent.reportError(context, e);
                ToastUtils.showToast(context, R.string.unknown_exception);
            }
        }

        // 错误回调
        if (cancelCallback != null) {
            cancelCallback.accept(e);
        }
    }

    @Override
    public void onNext(Object o) {
        // The cast is unchecked; a value that is not a BaseResponse fails here with
        // ClassCastException.
        onResponse((T) o);
    }

    /**
     * Built with the default Handler constructor, so it runs on the looper of the thread that
     * created the observer; message 1 shows, message 2 dismisses, others are ignored.
     */
    public static class LoadingHandler extends Handler {
        private Context context;
        private CancelListener cancelCallback;
        private boolean cancelable;
        @StringRes
        private
        @Deprecated
        int messageRes;

        private LoadingDialog dialog;
        private View anchor;

        public LoadingHandler(Context context, CancelListener cancelCallback,
                              @StringRes int messageRes, boolean cancelable, View anchor) {
            this.context = context;
            this.cancelCallback = cancelCallback;
            this.cancelable = cancelable;
            this.messageRes = messageRes;
            this.anchor = anchor;
        }

        private void showDialog() {
            // The dialog is created once and reused while the field stays non-null.
            if (dialog == null) {
                LoadingDialog dialog = new LoadingDialog(context,
                        R.style.loadingdialogstyle,
                        R.drawable.loading_dialjog_anim);
                dialog.setCancelable(cancelable);
                this.dialog = dialog;
            }
            dialog.setCanceledOnTouchOutside(cancelable);
            if (messageRes != 0) {
                dialog.setMessage(messageRes);
            }
            if (cancelable) {
                // Canceling the dialog disposes the request through the observer's onCancel.
                dialog.setOnCancelListener(di -> cancelCallback.onCancel());
            }
            if (!dialog.isShowing()) {
                try {
                    if (anchor == null) {
                        dialog.show();
                    } else {
                        dialog.showAt(anchor);
                    }
                } catch (WindowManager.BadTokenException e) {
                    // Activity destroyed
                }
            }
        }

        private void dismissDialog() {
            // The reference is cleared only after a dismiss, so a later show builds a new dialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        public void setDuration(long duration) {
            // Has effect only once the dialog exists; before the first show the value is dropped.
            if (dialog != null) {
                dialog.setDuration(duration);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showDialog();
                    break;
                case 2:
                    dismissDialog();
                    break;
            }
        }
    }

}
