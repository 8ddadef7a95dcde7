/*
 * Stand-in for Umeng push (com.umeng.message), which no registry serves in a form that runs here.
 * Push is an outside service and there is no push server on this machine: registering hands the
 * callback a device token that the stand-in makes, enable/disable are remembered in MessageSharedPrefs,
 * and a message handed to PushAgent.deliverMessage (or openNotification, for a tap on one) reaches the
 * handlers the app set.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorDesc);
}
