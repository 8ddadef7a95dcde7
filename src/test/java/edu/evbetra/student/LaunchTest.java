package edu.evbetra.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.GuideActivity;

/**
 * Starts the app as Android does: the manifest's application, then the launcher activity that the
 * package manager resolves. Saves what the launcher screen showed to target/screens/launcher.png, and the next screen
 * beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    /**
     * Runs once, before any test's application is created, so SoLoader is already in test mode
     * when onCreate sets up Fresco.
     */
    @BeforeClass
    public static void soLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    private Intent launchAfterSplash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The class name must match exactly, which proves that Robolectric used the manifest's
        // application.
        assertEquals(YjyxApplication.class, context.getClass());
        // the main-process branch of onCreate ran: the API client and Fresco are set up
        assertNotNull(ApiProvider.getTaskApi());
        assertTrue(Fresco.hasBeenInitialized());
        // getLaunchIntentForPackage returns null when no activity is declared as launcher, and the
        // next line then throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        save(splash, "launcher");
        // Without this step the paused looper would not run tasks posted with a delay, and
        // getNextStartedActivity would return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Shows the screen that the intent names, as the next step of the launch. */
    private static Activity show(Intent next) throws Exception {
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // Runs what the screen posted during setup, so the saved picture shows the loaded state.
        shadowOf(Looper.getMainLooper()).idle();
        save(activity, screen.getSimpleName());
        return activity;
    }

    @Test
    public void firstStartShowsTheGuide() throws Exception {
        Intent next = launchAfterSplash();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        show(next);
    }

    @Test
    public void laterStartWithoutLoginOpensAccess() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes at once, so the value is in place before the splash reads it during the
        // launch.
        context.getSharedPreferences("show_guide", 0).edit().putInt("lastVersionCode", 1).commit();
        Intent next = launchAfterSplash();
        assertEquals(AccessActivity.class.getName(), next.getComponent().getClassName());
        show(next);
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a screen that was never laid out
        // is saved as a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs does nothing when the folder already exists, and the path is relative to the
        // working directory.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
