/*
 * Shows pending coupon notices one at a time. setNotices, called after attachActivity, sorts them
 * into a queue, and showDialog opens the dialog only when that queue has entries. The head of the
 * queue is the notice on screen. Each tap on the acknowledge view marks the head notified by id,
 * removes it and shows the next, dismissing once the queue is empty.
 */
package edu.evbetra.student.module.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.evbetra.student.R;
import edu.evbetra.student.module.me.api.response.CouponNoticesResponse;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.LogUtils;
import edu.evbetra.student.utils.NoticeUtils;
import edu.evbetra.student.view.SafeDialogFragment;

import io.reactivex.Observable;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

// 优惠券提醒
public class CouponNoticeDialog extends SafeDialogFragment {
    private TextView firstLineView, secondLineView, knowView;
    private Dialog dialog;
    private Context context;
    private FragmentManager fragmentManager;

    /**
     * The head is the notice currently displayed; setNotices fills the queue and the acknowledge
     * clicks drain it.
     */
    private final Queue<CouponNoticesResponse.CouponNotice> pendingNotices = new LinkedList<>();

    // 居中显示，宽度铺满
    private void adjustWindow() {
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
    }

    private void showNotice(CouponNoticesResponse.CouponNotice notice) {
        try {
            // content must be JSON with a text entry; a parse error or a missing text is logged
            // and leaves the views' previous text.
            Map map = new Gson().fromJson(notice.content, Map.class);
            String params = map.get("text").toString();
            // Splits on any whitespace character or a full-width comma: "a b c" gives first line
            // "a" and second line "b", and "c" is dropped.
            String[] lines = params.split("\\s|\uff0c");

            if (lines.length > 0) {
                this.firstLineView.setText(lines[0]);
                if (lines.length > 1) {
                    this.secondLineView.setText(lines[1]);
                } else {
                    this.secondLineView.setText("");
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public CouponNoticeDialog attachActivity(FragmentActivity activity) {
        this.context = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        return this;
    }

    /**
     * Requires attachActivity first, since context supplies the school text; any earlier queue
     * content is cleared.
     */
    public CouponNoticeDialog setNotices(List<CouponNoticesResponse.CouponNotice> notices) {
        // 内容含“学校”的通知排在后面
        String pattern = context.getString(R.string.school);
        pendingNotices.clear();

        // fromIterable with no scheduler runs synchronously, so pendingNotices is filled before
        // this method returns.
        Observable
                .fromIterable(notices)
                .sorted((a, b) -> {
                    boolean aIsSchool = a.content.contains(pattern);
                    boolean bIsSchool = b.content.contains(pattern);
                    // Returns 1 when only a contains the school text, -1 when only b does, and 0
                    // when both or neither do, so school notices sort after the rest.
                    return (aIsSchool ^ bIsSchool) ? (aIsSchool ? 1 : -1) : 0;
                })
                .subscribe((a) -> {
                    pendingNotices.add(a);
                });

        return this;
    }

    public void showDialog() {
        if (!AppUtils.isEmpty(pendingNotices)) {
            show(fragmentManager, this.getClass().getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.no_background);
            dialog.setContentView(R.layout.dialog_coupon_notice);

            firstLineView = (TextView) dialog.findViewById(R.id.tv_msg1);
            secondLineView = (TextView) dialog.findViewById(R.id.tv_msg2);
            knowView = (TextView) dialog.findViewById(R.id.tv_know);

            knowView.setOnClickListener((view) -> {
                // Polling before peeking again makes the next notice the head, which the following
                // click will then mark.
                if(pendingNotices.peek() != null) {
                    NoticeUtils.markNoticeNotified(pendingNotices.poll().id);
                }

                if(pendingNotices.peek() != null) {
                    showNotice(pendingNotices.peek());
                }else {
                    dismiss();
                }

            });

            // The first notice is displayed when the dialog is built; later ones appear only
            // through clicks.
            if(pendingNotices.peek() != null) {
                showNotice(pendingNotices.peek());
            }

            adjustWindow();
        }
        return dialog;
    }
}
