/*
 * Sends SMS verification codes and checks them. sendSmsCodeWithVersion rejects an empty number
 * with a toast and wraps the callbacks in one observer that toasts the error message. It then
 * hands that observer to SmsCodeRequest, which picks the input type and API endpoint by version
 * and subscribes. checkSmsCode posts the phone number and code with stype "MREGISTER" and passes
 * the StatusCode result through StatusCodeCallback.
 */
package edu.evbetra.student.utils;

import android.content.Context;
import android.text.TextUtils;

import edu.evbetra.library.utils.HashUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.api.SchedulerObservable;
import edu.evbetra.student.module.main.api.input.BaseInput;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.StatusCode;
import edu.evbetra.student.module.me.api.input.CheckSmsInput;
import edu.evbetra.student.module.me.api.input.GetSmsCodeInput;
import edu.evbetra.student.module.me.api.input.SmscodeInput;
import edu.evbetra.student.utils.function.Callback;

public class SmsCodeHelper {
    public static void sendSmsCode(String phonenum, Callback<BaseResponse> successCallback, Callback<Throwable> errorCallback) {
        // Uses request version 2.
        sendSmsCodeWithVersion(phonenum, successCallback, errorCallback, 2);
    }

    public static void sendSmsCodeWithVersion(String phonenum, Callback<BaseResponse> successCallback, Callback<Throwable> errorCallback, int version) {
        Context context = YjyxApplication.getAppContext();

        if (TextUtils.isEmpty(phonenum)) {
            ToastUtils.showToast(context, R.string.phone_number_not_empty);
        } else {
            // The server error message is toasted in every case; errorCallback may be null and is
            // then skipped.
            ResponseObserver<BaseResponse> callback = ResponseObserver.subscribeWithError(successCallback, t -> {
                ToastUtils.showToast(context, t.getMessage());
                if (errorCallback != null) {
                    errorCallback.accept(t);
                }
            });

            // A version other than 1 or 2 throws IllegalArgumentException in the constructor,
            // before any request is sent.
            new SmsCodeRequest(version, phonenum, callback).send();
        }
    }

    public static void checkSmsCode(String phoneNumber, String code, Callback<StatusCode> successCallback) {
        CheckSmsInput input = new CheckSmsInput();
        input.target = phoneNumber;
        input.code = code;
        input.stype = "MREGISTER";
        ApiProvider.getMeApi()
                .onCheckSmsCode(input.toMap())
                .subscribe(ResponseObserver.subscribeWithError(StatusCodeCallback.wrap(successCallback), t -> ToastUtils.showToast(YjyxApplication.getAppContext(), R.string.check_code_error)));
    }

    /**
     * Binds a version to the input built for it and to the endpoint it calls. Both switches accept
     * the same versions, 1 and 2, so an object that was built always finds its endpoint.
     */
    private static class SmsCodeRequest {
        final int version;
        final ResponseObserver<BaseResponse> callback;
        final BaseInput input;

        public SmsCodeRequest(int version, String target, ResponseObserver<BaseResponse> callback) {
            this.version = version;
            this.callback = callback;

            switch (this.version) {
                case 1:
                    SmscodeInput input1 = new SmscodeInput();
                    input1.target = target;
                    // Version 1 also sends a sign made by HashUtils.hash over the target placed
                    // inside a fixed string.
                    input1.sign = HashUtils.hash("yjyx_" + target + "_smssign");
                    input1.stype = "MREGISTER";
                    this.input = input1;
                    break;
                case 2:
                    this.input = new GetSmsCodeInput(target);
                    break;
                default:
                    throw new IllegalArgumentException("Not supported version " + this.version);
            }
        }

        /**
         * Version 1 uses the send-code endpoint with the signed input, and version 2 uses the
         * get-code endpoint.
         */
        private SchedulerObservable<BaseResponse> requestSmsCode() {
            SchedulerObservable<BaseResponse> req;
            switch (version) {
                case 1:
                    req = ApiProvider.getMeApi().onSendSmsCode(input.toMap());
                    break;
                case 2:
                    req = ApiProvider.getMeApi().getSmsCode(input.toMap());
                    break;
                default:
                    throw new IllegalArgumentException("Not supported version " + version);
            }
            return req;
        }

        public void send() {
            requestSmsCode().subscribe(callback);
        }
    }
}
