/*
 * Tests CouponNoticeDialog on a bare FragmentActivity, without a server. notice() builds a notice
 * whose content is a JSON text message. The dialog shows one notice at a time as two lines, and
 * each press of the know button moves on until it closes. The asserts show the last notice in the
 * list is shown first.
 */
package edu.evbetra.student.module.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import edu.evbetra.student.R;
import edu.evbetra.student.module.me.api.response.CouponNoticesResponse;

@RunWith(RobolectricTestRunner.class)
public class CouponNoticeDialogTest {

    @BeforeClass
    public static void soLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    private static CouponNoticesResponse.CouponNotice notice(int id, String text) {
        CouponNoticesResponse.CouponNotice n = new CouponNoticesResponse.CouponNotice();
        n.id = id;
        // The text goes into the JSON unescaped, so it must contain no quote or backslash.
        n.content = "{\"msg_type\":\"text\",\"text\":\"" + text + "\"}";
        return n;
    }

    private static String line(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void eachNoticeShowsItsFirstTwoPartsAndTheSchoolsComesLast() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new CouponNoticeDialog().attachActivity(host).setNotices(Arrays.asList(
                notice(1, "学校送你一张优惠券，全场 8.5 折"),
                notice(2, "恭喜获得优惠券，满100减20，本月有效"))).showDialog();
        // Idling lets the dialog be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // split at the fullwidth comma or at white space; only the first two parts are shown
        assertEquals("恭喜获得优惠券", line(dialog, R.id.tv_msg1));
        assertEquals("满100减20", line(dialog, R.id.tv_msg2));

        // The first press moves on to notice 1.
        dialog.findViewById(R.id.tv_know).performClick();
        assertEquals("学校送你一张优惠券", line(dialog, R.id.tv_msg1));
        // "学校送你一张优惠券，全场 8.5 折" splits at the fullwidth comma and then at the space, so its second
        // part is "全场".
        assertEquals("全场", line(dialog, R.id.tv_msg2));

        // A press on the last notice closes the dialog; idling lets the dismissal run.
        dialog.findViewById(R.id.tv_know).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
