package edu.evbetra.library.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtils {
    protected static Toast toast = null;
    private static long oneTime = 0;
    private static long twoTime = 0;
    private static String oldMsg;

    public static void showToast(Context context,@StringRes int messageId){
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
            oneTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            if(message.equals(oldMsg)) {
                if((twoTime - oneTime) > 0) {
                    toast.show();
                }
            } else {
                oldMsg = message;
                toast.setText(message);
                toast.show();
            }
        }
        oneTime = twoTime;
    }

    public static void showToastAt(Context context, String message, int gravity, int xOffset, int yOffset) {
        if(toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(gravity,xOffset,yOffset);
            toast.show();
            oneTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            toast.setGravity(gravity,xOffset,yOffset);
            if(message.equals(oldMsg)) {
                if((twoTime - oneTime) > 0) {
                    toast.show();
                }
            } else {
                oldMsg = message;
                toast.setText(message);
                toast.show();
            }
        }
        oneTime = twoTime;
    }
}
