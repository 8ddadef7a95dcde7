package edu.evbetra.library.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;

public class NotificationUtils {

    /**
     * Whether the system draws notifications on a dark background, judged by the colour of the
     * system's notification title text: light text means a dark background.
     */
    public static boolean isDarkBackground(Context context) {
        int style = Build.VERSION.SDK_INT >= 21
                ? android.R.style.TextAppearance_Material_Notification_Title
                : android.R.style.TextAppearance_StatusBar_EventContent_Title;
        TypedArray array = context.obtainStyledAttributes(style, new int[]{android.R.attr.textColor});
        int color = array.getColor(0, Color.BLACK);
        array.recycle();
        // Perceived brightness, 0 to 255.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness > 128;
    }
}
