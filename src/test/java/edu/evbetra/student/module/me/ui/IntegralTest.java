/*
 * Covers points under Robolectric against a stub server. It checks that a grant through
 * IntegralService shows a toast, honours the server's daily limit, and appears in the balance on
 * the "me" tab, in the record list and in the class rank. It also checks that the record list
 * pages by the last id, and that each rule code has a distinct name that the bundled rules page
 * lists. Each screen test logs a student in through MainActivity first. The toast count from
 * ShadowToast is shared across the grants of a test, so integralToast(n) waits for the n-th toast.
 */
package edu.evbetra.student.module.me.ui;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import edu.evbetra.library.view.recyclerview.HeaderFooterAdapter;
import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.me.api.response.IntegralRecordListOutput;
import edu.evbetra.student.module.me.ui.adapter.IntegralRecordAdapter;
import edu.evbetra.student.module.task.ui.IntegralInfoActivity;
import edu.evbetra.student.utils.IntegralService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Points: earning them through IntegralService, the balance, the records and the rank list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class IntegralTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /**
     * Passes the intent that logIn returns to MainActivity, so the main screen starts as it would
     * after a real login.
     */
    private static MainActivity mainOf(String student) throws Exception {
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, StubServerApp.logIn(access, student)).setup().get();
    }

    /** The text of the points toast that IntegralService shows, once the given number were shown. */
    private static String integralToast(int count) throws Exception {
        // Waiting for the count first makes sure the toast being read is the count-th one and not
        // an earlier one that is still the latest. The text comes from tv_msg because the toast
        // uses a custom view.
        await(() -> ShadowToast.shownToastCount() >= count);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg)).getText().toString();
    }

    /** The records screen on the student's own tab, tapped once the first (parent's) page came. */
    private static IntegralDetailActivity myRecords() throws Exception {
        IntegralDetailActivity detail = Robolectric.buildActivity(IntegralDetailActivity.class).setup().get();
        // The sleep gives the first page's reply time to arrive off the main thread, and idle()
        // then runs what it posted, so the tab tap comes after that page is shown.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.tv_right).performClick();
        return detail;
    }

    private static View meTab(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_me).performClick();
        // The fragment is looked up by the tag equal to MeFragment's canonical name, and its view
        // can be null until it is created, so the wait repeats until both exist.
        return await(() -> {
            Fragment me = main.getSupportFragmentManager().findFragmentByTag(MeFragment.class.getCanonicalName());
            return me == null ? null : me.getView();
        });
    }

    @Test
    public void earnedPointsShowInTheBalanceTheRecordsAndTheRank() throws Exception {
        MainActivity main = mainOf("student2");
        // The balance view found here is kept, and the checks after the tab is shown again read
        // this same view.
        TextView balance = meTab(main).findViewById(R.id.tv_integral);
        await(() -> "45".equals(balance.getText().toString()));

        IntegralService.getInstance().grantIntegral(IntegralService.integralRule205);
        assertEquals("阅读通知，积分+5", integralToast(1));
        // reading a notice counts once a day: the server answers 20003, which the service only logs
        IntegralService.getInstance().grantIntegral(IntegralService.integralRule205);
        await(() -> ShadowLog.getLogsForTag("====_IntegralService").stream()
                .anyMatch(l -> l.type == Log.INFO && l.msg.contains("reached limit")));
        // Still one toast, because the refused second grant showed none.
        assertEquals(1, ShadowToast.shownToastCount());

        // the tab shown again reloads the balance
        main.findViewById(R.id.tv_homework).performClick();
        meTab(main);
        // 45 before the grant plus the 5 points for reading a notice gives 50.
        await(() -> "50".equals(balance.getText().toString()));

        IntegralDetailActivity detail = myRecords();
        View records = detail.findViewById(R.id.rv_records);
        await(() -> texts(records).containsAll(Arrays.asList("阅读通知", "+5", "完成作业", "09-05 19:00")));

        IntegralActivity rank = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        View rankList = rank.findViewById(R.id.rv_rank);
        // this month in the class: the student's own row on top, then the whole class ranked
        List<String> rows = new ArrayList<>();
        // The student's own row appears twice, once pinned on top and once as rank 1 in the class
        // list, so rows holds it twice before the second student.
        List<String> own = Arrays.asList("1", "李小红", "总积分 5", "个人 5 + 其他 0");
        rows.addAll(own);
        rows.addAll(own);
        rows.addAll(Arrays.asList("2", "张小明", "总积分 0", "个人 0 + 其他 0"));
        await(() -> texts(rankList).equals(rows));
    }

    @Test
    public void recordsPageByTheLastId() throws Exception {
        mainOf("student3");
        // 12 daily logins (no limit): more than the server's page of 10
        for (int i = 1; i <= 12; i++) {
            IntegralService.getInstance().grantIntegral(IntegralService.integralRule207);
            // Waiting for the i-th toast makes each grant finish before the next starts, so all 12
            // records exist before the records screen opens.
            integralToast(i);
        }
        IntegralDetailActivity detail = myRecords();
        RecyclerView records = detail.findViewById(R.id.rv_records);
        // The list behind the header/footer wrapper is read once and polled afterwards, which
        // works because the adapter fills this same list as pages arrive.
        List<IntegralRecordListOutput.RecordsList> items = ((IntegralRecordAdapter)
                ((HeaderFooterAdapter) records.getAdapter()).getWrappedAdapter()).getItems();
        await(() -> items.size() == 10);
        // Calls the screen's paging directly instead of scrolling; the second page brings the
        // remaining 2 of the 12 records.
        detail.onLoadMore();
        await(() -> items.size() == 12);
        for (int i = 1; i < items.size(); i++) {
            // Ids that fall strictly down the list prove newest-first order, and that the second
            // page repeated no record of the first.
            assertTrue("newest first, no record twice", items.get(i).id < items.get(i - 1).id);
        }
    }

    /**
     * 27 rule codes: 1, then 101 to 112, then 201 to 214.
     */
    private static final int[] RULES = {1, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112,
            201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214};

    @Test
    public void eachRuleHasItsOwnName() {
        Set<String> names = new HashSet<>();
        for (int rule : RULES) {
            names.add(IntegralService.getInstance().getIntegralName(rule));
        }
        // A name shared by two rules would collapse in the set and make it smaller than 27.
        assertEquals(RULES.length, names.size());
    }

    @Test
    public void theRulesPageListsEachRule() throws Exception {
        IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        points.findViewById(R.id.student_title_introduction).performClick();
        IntegralInfoActivity info = Robolectric.buildActivity(IntegralInfoActivity.class, nextStarted(points)).setup().get();
        String url = shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded URL must point into the app's assets. Stripping the asset prefix leaves the
        // path for AssetManager, and the page is decoded as UTF-8 so the names match character for
        // character.
        try (InputStream in = info.getAssets().open(url.replace("file:///android_asset/", ""))) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (int rule : RULES) {
                String name = IntegralService.getInstance().getIntegralName(rule);
                assertTrue(name, page.contains("<td>" + name + "</td>"));
            }
        }
    }
}
