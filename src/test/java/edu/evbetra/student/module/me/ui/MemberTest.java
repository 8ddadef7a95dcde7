/*
 * Tests membership under Robolectric against a stub server, with one student per test so that
 * their member states differ. It covers the per-subject state on the membership and product pages,
 * the one-time free trial started from the purchase dialog, and a purchase that fails at both
 * payment channels. That purchase leaves two unpaid orders and an unchanged member state. It also
 * checks how a coupon changes the checked price as packages are switched. The helpers wait for
 * subjects, dialogs, toasts and prices because each of these arrives from the server after the
 * screen opens.
 */
package edu.evbetra.student.module.me.ui;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import edu.evbetra.library.view.recyclerview.HeaderFooterAdapter;
import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.knowledge.api.MemberProxy;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.me.api.response.OrderListInfo;
import edu.evbetra.student.module.me.ui.adapter.OrderListAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** Membership: the state per subject, the free trial, and buying (which stays unpaid here). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class MemberTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /** The main screen of the student, once it has the subjects. */
    private static MainActivity mainOf(String student) throws Exception {
        // Logs in and starts the main screen with the login's intent.
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StubServerApp.logIn(access, student))
                .setup().get();
        // Subject 3 getting its name shows that the subject list has loaded, which the pages and
        // dialogs below depend on.
        await(() -> "英语".equals(SubjectManager.getInstance().getSubjectName(3)));
        return main;
    }

    /** The texts of the membership page once its subjects are listed. */
    private static List<String> memberPage() throws Exception {
        MemberShipActivity page = Robolectric.buildActivity(MemberShipActivity.class).setup().get();
        View subjects = page.findViewById(R.id.recycler_member_subject);
        // Three rows, one per subject, mean the list is complete; any other count keeps the wait
        // going.
        await(() -> texts(subjects).size() == 3);
        return texts(subjects);
    }

    /** The dialog that offers membership for a subject, as a screen of videos or answers shows it. */
    private static Dialog purchaseDialog(Activity host, int subjectId, boolean isTryLessonAnalysis) {
        // The proxy takes a MainActivity, so any other host fails the cast. The dialog it shows is
        // then the latest one that ShadowDialog recorded.
        new MemberProxy((MainActivity) host).showPurchaseDialog(subjectId, isTryLessonAnalysis);
        return ShadowDialog.getLatestDialog();
    }

    private static String toast(String expected) throws Exception {
        // Returns the expected text once the latest toast shows it, so a stale earlier toast never
        // satisfies the wait.
        return await(() -> expected.equals(ShadowToast.getTextOfLatestToast()) ? expected : null);
    }

    /**
     * Today plus the given days, in the default time zone and as yyyy-MM-dd. Calendar.add rolls
     * over month ends, so 7 days after the 28th of January gives the 4th of February.
     */
    private static String dayAfter(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void theMembershipPageShowsEachSubjectsState() throws Exception {
        mainOf("student1");
        List<String> subjects = memberPage();
        assertTrue(subjects.contains("数学会员 有效期至2030-12-31"));
        assertTrue(subjects.contains("语文会员未开通"));
        assertTrue(subjects.contains("英语会员未开通"));

        // A second page is built because memberPage does not hand back its activity, and the
        // identity view is tapped only once the subjects are listed.
        MemberShipActivity page = Robolectric.buildActivity(MemberShipActivity.class).setup().get();
        View subjectList = page.findViewById(R.id.recycler_member_subject);
        await(() -> texts(subjectList).size() == 3);
        page.findViewById(R.id.user_identity).performClick();
        MemberProductActivity products = Robolectric.buildActivity(MemberProductActivity.class,
                nextStarted(page)).setup().get();
        List<String> rows = texts(products.findViewById(R.id.recycler_product));
        // The open state sits in the row right after the expiry date, which ties it to the
        // subscribed subject.
        assertEquals(rows.indexOf("有效期至2030-12-31") + 1, rows.indexOf("已开通"));
        // The other two subjects each show the not-opened text once.
        assertEquals(2, rows.stream().filter("未开通"::equals).count());
    }

    @Test
    public void aFreeTrialOpensASubjectOnce() throws Exception {
        MainActivity main = mainOf("student2");
        // student2 starts without access, so the later canView result can only come from the
        // trial.
        assertFalse(MemberManager.getInstance().canView());
        Dialog offer = purchaseDialog(main, 2, false);
        TextView tryButton = offer.findViewById(R.id.cancel_btn);
        assertEquals("免费试用", tryButton.getText().toString());
        tryButton.performClick();

        toast("领取试用成功");
        // The trial's confirmation is a new dialog; comparing it with the offer skips the offer
        // while it is still the latest dialog.
        Dialog trial = await(() -> ShadowDialog.getLatestDialog() != offer ? ShadowDialog.getLatestDialog() : null);
        // The trial runs 7 days from today, so the expected end date is worked out from the test's
        // own clock.
        String end = dayAfter(7);
        assertEquals("您可免费试用语文7天，有效期至" + end, ((TextView) trial.findViewById(R.id.tv_msg)).getText().toString());
        assertTrue(MemberManager.getInstance().canView());
        assertTrue(memberPage().contains("语文会员 有效期至" + end));

        // the English trial was used (and has run out): the server refuses another
        purchaseDialog(main, 3, false).findViewById(R.id.cancel_btn).performClick();
        toast("该科目已经试用过了");
        assertTrue(memberPage().contains("英语会员未开通"));

        // where a trial is already running, the dialog offers no trial
        assertEquals("以后再说", ((TextView) purchaseDialog(main, 3, true).findViewById(R.id.cancel_btn)).getText().toString());
    }

    /**
     * Taps a price package, as a user does once the price shown has settled: the screen checks the
     * price of its first choice twice, and an answer coming after a later choice would show again.
     */
    private static void choosePackage(MemberDetailActivity detail, int position) throws Exception {
        // The sleep and the idle let both price checks for the first choice answer before the tap,
        // so neither can overwrite the chosen package's price.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView packages = detail.findViewById(R.id.recycler_product_package);
        // The wait covers a row that is not laid out yet, and the click goes to its inner package
        // view rather than the row itself.
        await(() -> packages.findViewHolderForAdapterPosition(position))
                .itemView.findViewById(R.id.item_product_package).performClick();
    }

    /** The total beside the pay button (each package row has a price of its own). */
    private static String price(MemberDetailActivity detail) {
        // The price inside the pay button's parent is read, because each package row also has a
        // view with the price id.
        View bar = (View) detail.findViewById(R.id.action_pay).getParent();
        return ((TextView) bar.findViewById(R.id.price)).getText().toString();
    }

    @Test
    public void buyingLeavesTheOrderUnpaidAndTheMemberStateAsItWas() throws Exception {
        MainActivity main = mainOf("student3");
        purchaseDialog(main, 3, false).findViewById(R.id.confirm_btn).performClick();
        // Tapping confirm started the detail screen from main, and nextStarted hands that intent
        // over so the screen opens on subject 3.
        MemberDetailActivity detail = Robolectric.buildActivity(MemberDetailActivity.class, nextStarted(main))
                .setup().get();
        TextView packageName = detail.findViewById(R.id.product_name);
        await(() -> "英语会员套餐".equals(packageName.getText().toString()));
        // one year at 8/10 of 300
        choosePackage(detail, 1);
        // 300 at 8/10 gives 240, shown with two decimals.
        await(() -> "￥240.00".equals(price(detail)));

        // Alipay (the default) answers "not paid" here, WeChat is not installed
        detail.findViewById(R.id.action_pay).performClick();
        toast("支付失败");
        detail.findViewById(R.id.action_weixin).performClick();
        detail.findViewById(R.id.action_pay).performClick();
        toast("微信版本过低，请更新微信");
        // No payment screen was opened by either try.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(MemberManager.getInstance().canView());
        assertTrue(memberPage().contains("英语会员未开通"));

        // both orders were created and stay unpaid
        StudentFinishedOrderActivity orders = Robolectric.buildActivity(StudentFinishedOrderActivity.class)
                .setup().get();
        RecyclerView list = orders.findViewById(R.id.order_list_view);
        List<OrderListInfo.Item> items = ((OrderListAdapter)
                ((HeaderFooterAdapter) list.getAdapter()).getWrappedAdapter()).getItems();
        // One order per pay tap, so two orders are expected.
        await(() -> items.size() == 2);
        for (OrderListInfo.Item order : items) {
            assertEquals("英语会员", order.product__name);
            assertEquals("240.00", order.total_fee);
            assertEquals(0, order.order_status);
            // Status 0 with no paid time, checked on both orders.
            assertNull(order.paiddatetime);
        }
        List<String> shown = texts(list);
        // The shown order number is checked for the first order only; the price line is the same
        // for both.
        assertTrue(shown.contains("订单号：" + items.get(0).tradeno_yijiao));
        assertTrue(shown.contains("￥ 240.00"));
    }

    @Test
    public void aCouponLowersTheCheckedPrice() throws Exception {
        MainActivity main = mainOf("student1");
        // start() only queues the detail screen's intent on main; the controller below runs the
        // lifecycle step by step.
        MemberDetailActivity.start(main, null, 3);
        ActivityController<MemberDetailActivity> screen =
                Robolectric.buildActivity(MemberDetailActivity.class, nextStarted(main)).create();
        // tapped before the products arrive: there is no package to pick a coupon for yet, so no
        // picker opens
        screen.get().findViewById(R.id.action_coupon).performClick();
        // The rest of the lifecycle runs after the early tap. An empty fragment list shows that
        // the tap opened no coupon picker.
        MemberDetailActivity detail = screen.start().postCreate(null).resume().visible().get();
        assertTrue(detail.getSupportFragmentManager().getFragments().isEmpty());
        TextView coupons = detail.findViewById(R.id.coupon_price);
        await(() -> "1张可用".equals(coupons.getText().toString()));
        // Package 1 is the 240 year. With the coupon at 100 and the one without a minimum, both
        // apply.
        choosePackage(detail, 1);
        // from 100 on both coupons apply
        await(() -> "2张可用".equals(coupons.getText().toString()));

        detail.findViewById(R.id.action_coupon).performClick();
        Dialog picker = await(() -> ShadowDialog.getLatestDialog());
        RecyclerView usable = picker.findViewById(R.id.recycler_coupon);
        // Searches the picker's laid-out rows for the coupon with the 100 minimum, retrying until
        // that row exists.
        View minus20 = await(() -> {
            for (int i = 0; i < usable.getChildCount(); i++) {
                if (texts(usable.getChildAt(i)).contains("满100元可用")) return usable.getChildAt(i);
            }
            return null;
        });
        minus20.performClick();
        // 240 minus the 20 off gives 220.
        await(() -> "减20元".equals(coupons.getText().toString()) && "￥220.00".equals(price(detail)));

        // back to a month: the coupon no longer applies and is dropped
        choosePackage(detail, 0);
        // The month costs 30, under the 100 minimum, so only the coupon without a minimum stays
        // usable and the price goes back to the full 30.
        await(() -> "1张可用".equals(coupons.getText().toString()) && "￥30.00".equals(price(detail)));
    }
}
