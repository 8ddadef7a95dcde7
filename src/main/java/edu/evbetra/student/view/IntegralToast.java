/*
 * Shows a Toast with a custom layout that carries the given text. It sits at the top of the
 * screen, pushed down by a third of the display height.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.student.R;

/**
 * Description: 积分提示Toast
 *
 */
public class IntegralToast {

    private static  TextView msgView;

    public static void show(Context context, CharSequence text, int duration) {

        View layout = LayoutInflater.from(context).inflate(R.layout.toast_show_integral, null);

        TextView msgView = (TextView)layout.findViewById(R.id.tv_msg);
        msgView.setText(text);


        Toast toast = new Toast(context);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // On a display 1920 pixels tall, the offset from the top is 640 pixels.
        int height = manager.getDefaultDisplay().getHeight();

        toast.setGravity(Gravity.TOP, 0, height / 3);
        toast.setDuration(duration);

        toast.setView(layout);
        toast.show();

    }
}
