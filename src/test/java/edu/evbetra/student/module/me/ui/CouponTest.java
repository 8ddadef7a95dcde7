/*
 * Checks a student's coupons against a stub server under Robolectric: the coupon list screen, the
 * notice dialog for a new coupon, and the pure rules of CouponUtil and CouponAdapter. The server
 * is started once before all tests and stopped after them. The screen tests log a student in
 * first, because the list and the notices are loaded over the network after login. A test waits
 * with await until a condition holds on the UI, or until the server has answered.
 */
package edu.evbetra.student.module.me.ui;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.me.api.response.CouponNoticesResponse;
import edu.evbetra.student.module.me.api.response.CouponResponse;
import edu.evbetra.student.module.me.ui.adapter.CouponAdapter;
import edu.evbetra.student.utils.ResponseObserver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The student's coupons and the notices of new ones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class CouponTest {

    /**
     * Runs once before every test in the class, so all of them share one stub server and whatever
     * state it holds between tests.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /**
     * Opens the login screen and logs the student in through the stub server. The caller here
     * ignores the returned activity and only needs the login to have happened.
     */
    private static AccessActivity logIn(String student) throws Exception {
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        StubServerApp.logIn(access, student);
        return access;
    }

    @Test
    public void couponsAreListedWithTheirTerms() throws Exception {
        logIn("student1");
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        View list = coupons.findViewById(R.id.rv_coupon);
        // Each coupon's row texts in display order: the amount coupon shows its unit before the
        // value, and the discount coupon shows its value before the unit.
        List<String> amount = Arrays.asList("元", "20", "通用券", "满100元可用", "有效期至2030.12.31");
        List<String> discount = Arrays.asList("8.5", "折", "通用券", "无门槛", "有效期至2030.12.31");
        // texts(list) is read again on each poll, so the check passes once both coupons' texts
        // appear, each as one unbroken run in the list.
        await(() -> Collections.indexOfSubList(texts(list), amount) >= 0
                && Collections.indexOfSubList(texts(list), discount) >= 0);
    }

    @Test
    public void aCouponNoticeShowsUntilItIsRead() throws Exception {
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        Robolectric.buildActivity(MainActivity.class, StubServerApp.logIn(access, "student1")).setup();
        // Takes the latest dialog only if it has the tv_know button, so a different dialog shown
        // first is skipped, and returns that dialog once it is found.
        Dialog notice = await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.tv_know) != null ? d : null;
        });
        // the notice's text in two lines
        assertEquals("你获得了一张优惠券", ((TextView) notice.findViewById(R.id.tv_msg1)).getText().toString());
        assertEquals("满100减20", ((TextView) notice.findViewById(R.id.tv_msg2)).getText().toString());
        notice.findViewById(R.id.tv_know).performClick();
        // Waiting for the dialog to close lets the click's work finish before the server is asked
        // for notices.
        await(() -> !notice.isShowing());

        // read: the server has no unread coupon notice left for the next start
        await(() -> unreadCouponNotices().isEmpty());
    }

    /**
     * Asks the server for coupon notices directly. The observer writes the reply into a
     * one-element array because a lambda can only assign through an effectively final reference,
     * and the wait returns once that slot is set.
     */
    private static List<CouponNoticesResponse.CouponNotice> unreadCouponNotices() throws Exception {
        CouponNoticesResponse[] reply = new CouponNoticesResponse[1];
        ApiProvider.getMeApi().getCouponNotices()
                .subscribe(ResponseObserver.subscribe((CouponNoticesResponse r) -> reply[0] = r));
        return await(() -> reply[0]).mCouponNotices;
    }

    /**
     * Builds a coupon with only the fields the rules below read. The coupon the test names "used"
     * has status 2, and every other coupon has status 1.
     */
    private static CouponResponse.CouponItem coupon(int id, int minimum, int status, String expires) {
        CouponResponse.CouponItem c = new CouponResponse.CouponItem();
        c.id = id;
        c.minimum = minimum;
        c.status = status;
        c.expired_time = expires;
        return c;
    }

    @Test
    public void couponRules() {
        // discount levels are tenths: 85 reads 8.5, a whole 80 reads 8
        assertEquals("8.5", CouponUtil.formatDiscount(85));
        assertEquals("8", CouponUtil.formatDiscount(80));

        // usable from the minimum on; a used coupon is neither usable nor unusable
        CouponResponse.CouponItem min100 = coupon(1, 100, 1, null);
        assertTrue(CouponUtil.isUsable(min100, 100));
        // 99.99 is just under the minimum of 100, so the same coupon becomes unusable.
        assertFalse(CouponUtil.isUsable(min100, 99.99));
        assertTrue(CouponUtil.isUnusable(min100, 99.99));
        CouponResponse.CouponItem used = coupon(2, 0, 2, null);
        assertFalse(CouponUtil.isUsable(used, 100) || CouponUtil.isUnusable(used, 100));

        // the list puts usable coupons first: expired and used ones go last, in their order
        CouponResponse.CouponItem expired = coupon(3, 0, 1, "2020-01-01T00:00:00.000");
        CouponResponse.CouponItem valid = coupon(4, 0, 1, "2099-01-01T00:00:00.000");
        // Worked through: valid and min100 are usable (min100 has no expiry) and keep their input
        // order, index 2 before index 3. Expired and used follow in their input order, index 0
        // before index 1.
        CouponAdapter adapter = new CouponAdapter(Arrays.asList(expired, used, valid, min100), null);
        assertEquals(Arrays.asList(valid, min100, expired, used), adapter.getItems());
    }
}
