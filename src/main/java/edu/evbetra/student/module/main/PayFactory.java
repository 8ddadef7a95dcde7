/*
 * Builds the two BuyProductListener implementations used when a student buys a product: one sends
 * the order request only to read back a price, the other places the order and drives an Alipay or
 * WeChat payment. OrderPayer posts the order, picks a PayStrategy from the input's paytype, stores
 * that strategy's trade number, then starts payment. Alipay results come back through a
 * main-looper Handler and WeChat results through a broadcast receiver registered on the activity,
 * and both report the stored trade number. The activity is held weakly, and its ON_DESTROY event
 * disposes pending requests and unregisters the receiver.
 */
package edu.evbetra.student.module.main;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.entity.PaymentResult;
import edu.evbetra.student.module.me.api.input.StudentBuyProductInput;
import edu.evbetra.student.module.me.entity.PayInfo;
import edu.evbetra.student.module.me.entity.PayResult;
import edu.evbetra.student.utils.LogUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.function.Callback;

import java.lang.ref.WeakReference;

public class PayFactory {


    /**
     * Returns a payer that places the order and starts the matching payment; resultCallback
     * receives the trade number on success, and errorCallback receives order or payment failures.
     */
    public static BuyProductListener createOrderPayer(FragmentActivity activity, Callback<PaymentResult> resultCallback, Callback<Throwable> errorCallback) {
        return new OrderPayer(activity, resultCallback, errorCallback);
    }

    /**
     * Returns a listener that only asks the server for the price of the given input and passes
     * that price to priceCallback.
     */
    public static BuyProductListener createPriceFetcher(Callback<Double> priceCallback) {
        return new PriceFetcher(priceCallback);
    }


    private static class PriceFetcher implements BuyProductListener {
        final Callback<Double> priceCallback;

        private PriceFetcher(Callback<Double> priceCallback) {
            this.priceCallback = priceCallback;
        }

        @Override
        public void purchase(StudentBuyProductInput input) {
            // Setting check_price to 1 turns the same buy-product request into a price query; the
            // input object is changed in place, so a caller that reuses it keeps the flag.
            input.check_price = 1;
            ApiProvider.getMeApi()
                    .onStuBuyProduct(input.toMap())
                    .subscribe(ResponseObserver.subscribeWithError((PayInfo payInfo) -> {
                        try {
                            // If converting the returned price fails, -1 is reported instead of a
                            // price.
                            priceCallback.accept(Double.valueOf(payInfo.getPrice()));
                        } catch (Exception e) {
                            priceCallback.accept(-1D);
                        }
                    }, LogUtils::logException));
        }
    }

    private static class OrderPayer implements BuyProductListener {
        /**
         * Held weakly so this payer does not keep the activity alive after the screen goes away.
         */
        private final WeakReference<FragmentActivity> activityRef;
        private final Callback<PaymentResult> resultCallback;
        private final Callback<Throwable> errorCallback;
        /**
         * Created once per payer and shared by every Alipay payment it starts.
         */
        private final PayResultHandler resultHandler;
        private final io.reactivex.disposables.CompositeDisposable disposables;
        /**
         * Set lazily the first time a WeChat payment starts; ON_DESTROY unregisters the receiver
         * it points to.
         */
        private WeakReference<BroadcastReceiver> payResultReceiver;
        /**
         * Set on ON_DESTROY; after that, purchase and registerPayResultReceiver return without
         * doing anything.
         */
        private boolean destroyed;

        /**
         * Trade number of the most recent order, read by both result paths; a second purchase made
         * before the first result arrives overwrites it.
         */
        private String tradeNo;

        public OrderPayer(FragmentActivity activity, Callback<PaymentResult> resultCallback, Callback<Throwable> errorCallback) {
            this.activityRef = new WeakReference<>(activity);
            this.resultCallback = resultCallback;
            this.errorCallback = errorCallback;
            // Uses the application context so the handler's toasts do not depend on the activity.
            this.resultHandler = new PayResultHandler(activity.getApplicationContext(), resultCallback, errorCallback);

            this.disposables = new io.reactivex.disposables.CompositeDisposable();
            // Cast to GenericLifecycleObserver so the lambda receives each lifecycle event; only
            // ON_DESTROY is acted on.
            activity.getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
                switch (event) {
                    case ON_DESTROY:
                        destroyed = true;
                        // Disposing stops pending order requests from calling back into a
                        // destroyed screen.
                        disposables.dispose();
                        if (payResultReceiver != null && payResultReceiver.get() != null) {
                            BroadcastReceiver receiver = payResultReceiver.get();
                            // Unregistering throws if the receiver is no longer registered, so the
                            // failure is logged and teardown continues.
                            try {
                                activityRef.get().unregisterReceiver(receiver);
                            } catch (Exception exc) {
                                LogUtils.logException(exc);
                            }

                        }

                        break;
                }
            });
        }

        /**
         * True once the activity is destroyed or has been garbage collected.
         */
        private boolean isUnavailable() {
            return destroyed || activityRef.get() == null;
        }


        @Override
        public void purchase(StudentBuyProductInput input) {
            // A destroyed or collected activity makes the call a no-op, and no callback is
            // invoked.
            if (isUnavailable()) return;
            FragmentActivity activity = activityRef.get();

            // The observer returned by ResponseObserver is cast to Disposable and added to
            // disposables, so ON_DESTROY can cancel this order request.
            io.reactivex.Observer subscription = ApiProvider.getMeApi().onStuBuyProduct(input.toMap())
                    .subscribeWith(ResponseObserver.subscribeWithError((PayInfo payInfo) -> {
                        PayStrategy strategy = null;
                        // paytype 1 selects Alipay and 2 selects WeChat; any other value throws
                        // inside the success handler.
                        if (input.paytype == 1) {
                            strategy = new AliPayStrategy(payInfo);
                        } else if (input.paytype == 2) {
                            strategy = new WeChatPayStrategy(payInfo);
                        } else
                            throw new RuntimeException("we has not support this pay method " + input.paytype);
                        if (strategy != null) {
                            // tradeNo is stored before pay() so that the result paths, which run
                            // later, report this order's number.
                            tradeNo = strategy.getTradeNo();
                            strategy.pay();
                        }

                    }, e -> {
                        // Order failures show a toast, then go to errorCallback if one was given,
                        // then to the log.
                        ToastUtils.showToast(activity.getApplicationContext(), R.string.generate_order_failed);
                        if (errorCallback != null) {
                            errorCallback.accept(e);
                        }
                        LogUtils.logException(e);
                    }));
            disposables.add((io.reactivex.disposables.Disposable) subscription);
        }

        /**
         * Registers at most one WeChat result receiver per payer; later calls reuse it while the
         * weak reference still holds it.
         */
        private void registerPayResultReceiver() {
            if (isUnavailable()) return;
            if (payResultReceiver == null || payResultReceiver.get() == null) {
                FragmentActivity activity = this.activityRef.get();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("action.WeiXinPay");
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Only an int extra "result" equal to 1 counts as success; any other
                        // value, or a missing extra (read as -1), calls no callback.
                        if (intent.getAction() == "action.WeiXinPay") {
                            if (intent.getIntExtra("result", -1) == 1) {
                                if (resultCallback != null) {
                                    PaymentResult result = new PaymentResult();
                                    result.orderId = tradeNo;
                                    resultCallback.accept(result);
                                }

                            }
                        }
                    }
                };
                // Registered on the activity, which is why ON_DESTROY unregisters it from that
                // same activity.
                activity.registerReceiver(receiver, intentFilter);
                payResultReceiver = new WeakReference<>(receiver);

            }

        }

        /**
         * Receives the Alipay result string on the main looper, so callbacks and toasts run on the
         * main thread even though the SDK call ran on a worker thread.
         */
        private static class PayResultHandler extends Handler {

            private final edu.evbetra.student.utils.function.Callback<PaymentResult> resultCallback;
            private final edu.evbetra.student.utils.function.Callback<Throwable> errorCallback;
            private final Context context;
            /**
             * Copied from the payer just before each result message is sent.
             */
            private String tradeNo;


            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 is handled, and that is the code AliPayStrategy.pay sends.
                switch (msg.what) {
                    case 1:
                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultStatus = payResult.getResultStatus();
                        // Status "9000" is the only one reported as success; "8000" and every
                        // other status show different toasts, but both are passed to errorCallback
                        // as a failure.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            if (resultCallback != null) {
                                PaymentResult result = new PaymentResult();
                                result.orderId = tradeNo;
                                resultCallback.accept(result);
                            }
                        } else {
                            if (TextUtils.equals(resultStatus, "8000")) {
                                ToastUtils.showToast(context, R.string.pay_result_confirm);
                            } else {
                                ToastUtils.showToast(context, R.string.pay_failed);
                            }
                            if (errorCallback != null) {
                                errorCallback.accept(new RuntimeException("pay failed"));
                            }

                        }
                        break;
                }
            }

            private PayResultHandler(Context context, edu.evbetra.student.utils.function.Callback<PaymentResult> resultCallback, edu.evbetra.student.utils.function.Callback<Throwable> errorCallback) {
                super(Looper.getMainLooper());
                this.resultCallback = resultCallback;
                this.errorCallback = errorCallback;
                this.context = context;
            }

            public void setTradeNo(String tradeNo) {
                this.tradeNo = tradeNo;
            }
        }

        /**
         * Non-static inner class, so the subclasses can reach the payer's activity, handler and
         * trade number.
         */
        private abstract class PayStrategy {
            protected final PayInfo payInfo;

            public abstract String getTradeNo();

            public abstract void pay();

            protected PayStrategy(PayInfo payInfo) {

                this.payInfo = payInfo;
            }
        }

        private class AliPayStrategy extends PayStrategy {

            private AliPayStrategy(PayInfo payInfo) {
                super(payInfo);
            }

            @Override
            public String getTradeNo() {
                // Scans the '&'-separated params for the first segment containing "out_trade_no="
                // and returns the text between its first and next '='. For
                // "a=1&out_trade_no=T42&b=2" the segment is "out_trade_no=T42" and the result is
                // "T42". Params without that key leave a single element, so the index access
                // throws.
                String tradeno = "";
                String param = payInfo.getParams();
                String[] params = param.split("&");
                for (String h : params) {
                    if (!TextUtils.isEmpty(h) && h.contains("out_trade_no=")) {
                        tradeno = h;
                        break;
                    }
                }
                String[] numbers = tradeno.split("=");
                return numbers[1];
            }

            @Override
            public void pay() {
                FragmentActivity activity = activityRef.get();
                String orderInfo = payInfo.getParams();
                // PayTask.pay blocks until the Alipay flow ends and returns its result string, so
                // it runs on a new thread rather than the caller's.
                Runnable payRunnable = () -> {
                    PayTask aliPay = new PayTask(activity);

                    String result = aliPay.pay(orderInfo, true);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    // tradeNo is read when the result arrives rather than when pay() was called,
                    // so it holds whatever value the latest purchase set.
                    resultHandler.setTradeNo(tradeNo);
                    resultHandler.sendMessage(msg);
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        }

        private class WeChatPayStrategy extends PayStrategy {


            protected WeChatPayStrategy(PayInfo payInfo) {
                super(payInfo);
            }

            @Override
            public String getTradeNo() {
                // WeChat orders carry their trade number in a separate field instead of inside
                // params.
                return payInfo.getTradeno_yijiao();
            }

            @Override
            public void pay() {
                PayInfo.WeiXinInfo bean = payInfo.getWechat_params();
                FragmentActivity activity = activityRef.get();

                // The app id is registered first, and the payment is sent only if the installed
                // WeChat reports a support API level at or above the fixed threshold; otherwise a
                // toast says the WeChat app version is too low.
                IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
                api.registerApp("YOUR_WECHAT_APP_ID");
                boolean canWeChatPay = api.getWXAppSupportAPI() >= 570425345;
                if (canWeChatPay) {
                    // 微信支付
                    registerPayResultReceiver();
                    // The result receiver is registered before the request is sent, so it is
                    // already listening when the outcome broadcast arrives; each PayReq field is
                    // copied from the server's wechat_params.
                    PayReq request = new PayReq();
                    request.appId = bean.getAppid();
                    request.partnerId = bean.getPartnerid();
                    request.prepayId = bean.getPrepayid();
                    request.nonceStr = bean.getNoncestr();
                    request.timeStamp = bean.getTimestamp();
                    request.packageValue = bean.getPackageValue();
                    request.sign = bean.getSign();

                    api.sendReq(request);
                } else {
                    ToastUtils.showToast(activity.getApplicationContext(), R.string.wx_app_version_low);
                }
            }
        }
    }
}
