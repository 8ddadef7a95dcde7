/*
 * Shows messages through one shared Toast held in static state, so a new message replaces the
 * current toast's text instead of queuing another toast. The showToastAt variants also move that
 * same toast, so a position set there stays for later plain showToast calls.
 */
package edu.evbetra.library.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Built from the first caller's context and reused for every later call.
     */
    protected static Toast toast = null;
    private static long lastShowTime = 0;
    private static long currentTime = 0;
    private static String oldMsg;

    public static void showToast(Context context,@StringRes int messageId){
        // The resource-id overloads resolve the string and delegate, so they share the same toast
        // state.
        showToast(context,context.getString(messageId));
    }

    public static void showToastWithGravity(Context context, @StringRes int message, int gravity) {
        showToastAt(context,context.getString(message),gravity,0,0);
    }
    public static void showToastAt(Context context, @StringRes int message, int gravity,int xOffset,int yOffset) {
        showToastAt(context,context.getString(message),gravity,xOffset,yOffset);
    }
    public static void showToast(Context context, String message) {
        if(toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            // A repeated message is shown again only when the clock has moved on since
            // lastShowTime. A different message replaces the text and is recorded in oldMsg.
            if(message.equals(oldMsg)) {
                if((currentTime - lastShowTime) > 0) {
                    toast.show();
                }
            } else {
                oldMsg = message;
                toast.setText(message);
                toast.show();
            }
        }
        lastShowTime = currentTime;
    }

    public static void showToastAt(Context context, String message, int gravity, int xOffset, int yOffset) {
        if(toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(gravity,xOffset,yOffset);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            // Gravity is set again on every call because other callers share this toast.
            toast.setGravity(gravity,xOffset,yOffset);
            if(message.equals(oldMsg)) {
                if((currentTime - lastShowTime) > 0) {
                    toast.show();
                }
            } else {
                oldMsg = message;
                toast.setText(message);
                toast.show();
            }
        }
        lastShowTime = currentTime;
    }
}
