/*
 * Tests the first-run guide without a stub server. start() launches the launcher activity, runs 5
 * s of main-looper time so the splash can move on, and returns the intent the splash started. The
 * first start leads to GuideActivity; once the guide's start button is pressed, a later start in
 * the same test leads to AccessActivity. The ViewPager is taken from inside the banner view, and
 * start buttons are counted only on the pages the pager has built so far.
 */
package edu.evbetra.student.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.soloader.SoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.GuideActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest {

    /**
     * Runs once before any activity is built in this class.
     */
    @BeforeClass
    public static void soLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    /** Starts the app from its launcher and returns the screen the splash goes on to. */
    private static Intent start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Builds whichever activity the launch intent names, with that intent, so the test does
        // not hard-code the splash class.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Runs whatever the splash posted within 5 s of looper time, so it has started the next
        // screen before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(splash).getNextStartedActivity();
    }

    private static ViewPager pages(Activity guide) {
        // The pager is the first child of the banner view.
        return (ViewPager) ((ViewGroup) guide.findViewById(R.id.convenientBanner)).getChildAt(0);
    }

    /** The start buttons shown on the pages made so far. */
    private static List<View> startButtons(ViewPager pages) {
        List<View> shown = new ArrayList<>();
        // Only pages the pager has already made are children here, so a page not yet built is not
        // counted.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View button = pages.getChildAt(i).findViewById(R.id.guide_button);
            // Every page layout has the button; only visible ones count.
            if (button.getVisibility() == View.VISIBLE) {
                shown.add(button);
            }
        }
        return shown;
    }

    @Test
    public void theLastGuidePageGoesOnToAccessAndTheNextStartSkipsTheGuide() throws Exception {
        Intent first = start();
        assertEquals(GuideActivity.class.getName(), first.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, first).setup().get();
        ViewPager pages = pages(guide);
        assertEquals(3, pages.getAdapter().getCount());
        // the first page and the one made beside it have no start button; the last page has
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startButtons(pages).isEmpty());
        pages.setCurrentItem(1);
        // Paging through 1 to 2 makes the pager build the last page.
        pages.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, startButtons(pages).size());

        startButtons(pages).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the start button on the last page starts AccessActivity.
        assertEquals(AccessActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // Starting again in the same test skips the guide.
        assertEquals(AccessActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void backGoesToThePreviousGuidePageAndOnTheFirstAsksToPressAgain() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, start()).setup().get();
        ViewPager pages = pages(guide);
        pages.setCurrentItem(1);
        // Back on page 1 steps to page 0 instead of leaving.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, pages.getCurrentItem());
        // On page 0, back stays on the page and shows the press-again toast.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pages.getCurrentItem());
    }
}
