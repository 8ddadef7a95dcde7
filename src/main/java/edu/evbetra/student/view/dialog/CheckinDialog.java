/*
 * Shows a check-in reward popup: a title whose number counts up from 0 to the day total, a line
 * stating that total, and a seven-cell row of day badges. init supplies the context and fragment
 * manager, and setDays supplies the total; both must run before the first onCreateDialog. That
 * first call builds the views once and caches the dialog, so later setDays calls do not change it.
 * showDialog displays the dialog through the stored fragment manager.
 */
package edu.evbetra.student.view.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.IdAndName;
import edu.evbetra.student.module.me.ui.adapter.CheckinAdapter;
import edu.evbetra.student.view.SafeDialogFragment;

import io.reactivex.Observable;

public class CheckinDialog extends SafeDialogFragment {
    private Context context;
    private FragmentManager fragmentManager;
    private Dialog dialog;
    private RelativeLayout popupLayout;
    private ImageView backgroundImage;
    private TextView titleView;
    private TextView continueView;
    private TextView messageView;
    private RecyclerView daysRecycler;
    private int totalDays;

    private void setCheckinText(Context context, int number) {
        Spanned checkinText = HtmlUtils.fromHtml(context.getString(R.string.checkin_add, number));
        titleView.setText(checkinText);
    }

    /**
     * Days up to the total show "+day" and the rest show "+0"; e.g. with 3 days the seven badges
     * read +1, +2, +3, +0, +0, +0, +0.
     */
    private IdAndName createDayItem(Integer dayIndex) {
        IdAndName item = new IdAndName();
        item.name = dayIndex <= totalDays ? "+" + dayIndex : "+0";
        return item;
    }

    private void setupWindow() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.width = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(wlp);
    }

    /**
     * Counts from 0 to totalDays at 200 ms per day after a 200 ms delay, rewriting the title on
     * every frame; e.g. 5 days animate over 1000 ms. With 0 days the duration is 0.
     */
    private void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt(0, totalDays);
        animator.setDuration(totalDays * 200);
        animator.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            setCheckinText(context, value);
        });
        animator.setStartDelay(200);
        animator.start();
    }

    public void showDialog() {
        super.show(fragmentManager, getClass().getSimpleName());
    }

    public void setDays(int days) {
        totalDays = days;
    }

    public void init(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the hosting activity if init was not called.
        if (context == null) {
            context = getActivity();
        }
        if (dialog == null) {
            dialog = new Dialog(context, R.style.Theme_AppCompat_Dialog);
            dialog.setContentView(R.layout.dialog_checkin);
            popupLayout = (RelativeLayout) dialog.findViewById(R.id.popupwindow);
            backgroundImage = (ImageView) dialog.findViewById(R.id.bg_checkin);
            titleView = (TextView) dialog.findViewById(R.id.tv_msg1);
            continueView = (TextView) dialog.findViewById(R.id.tv_msg2);
            messageView = (TextView) dialog.findViewById(R.id.tv_msg);
            daysRecycler = (RecyclerView) dialog.findViewById(R.id.rv_days);
            dialog.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());

            // Starts the title at 0 so it matches the animation's first value.
            setCheckinText(context, 0);
            continueView.setText(context.getString(R.string.checkin_continious, totalDays));
            // With no scheduler this chain runs on the calling thread, so the seven-column grid
            // and its adapter are set before the dialog is returned.
            Observable.range(1, 7).map(day -> createDayItem(day)).toList().subscribe(items -> {
                daysRecycler.setLayoutManager(new GridLayoutManager(context, 7));
                daysRecycler.setAdapter(new CheckinAdapter(items));
            });
            setupWindow();
            startAnimation();
        }
        return dialog;
    }
}
