/*
 * Drives an avatar change from the Me tab through settings. The gallery and crop screens are
 * answered by replying to the app's requests for a result, and the test writes the cropped JPEG
 * itself into the file the app reads. It then checks that the avatar URL in the stored login
 * response serves the same bytes and that the Me tab's image view requests that URL.
 */
package edu.evbetra.student.module.me;

import static edu.evbetra.student.AppSteps.click;
import static edu.evbetra.student.AppSteps.topWindow;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.me.ui.SettingActivity;
import edu.evbetra.student.utils.AppUtils;

/** A new avatar goes up to the cloud storage stand-in and comes back from it on the Me tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class AvatarUploadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    @Test
    public void aCroppedPictureBecomesTheAvatar() throws Exception {
        // logIn returns the intent that leads to the main screen.
        Intent toMain = StubServerApp.logIn(Robolectric.buildActivity(AccessActivity.class).setup().get(), "student1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        main.findViewById(R.id.tv_me).performClick();
        // Idling lets the Me tab's fragment appear before its settings view is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted(main)).setup().get();

        settings.findViewById(R.id.rl_change_icon).performClick();
        // The choice is made in the topmost window, where the picture source options are shown.
        click(topWindow(), "从相册选择");
        ShadowActivity.IntentForResult gallery = shadowOf(settings).getNextStartedActivityForResult();
        // The gallery answers with a content URI for a picked image.
        shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // the crop screen writes its square picture to the file behind the output the app gave it
        ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The file name must match the output the app gave the crop screen, or the app would not
        // read this picture.
        File output = new File(AppUtils.getExternalCacheDir(settings), "student_icon.jpg");
        // A 300 by 300 picture filled with one color, stored as JPEG at quality 90.
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        try (OutputStream out = new FileOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries no data; the app reads the file written above.
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = AppState.getLoginResponse().avatar_url;
        // The URL string is the assert message, so a failure shows it.
        assertTrue(url, url.startsWith("https://localhost:"));
        byte[] uploaded = read(new FileInputStream(output));
        // The bytes served at the URL must equal the bytes of the file written above.
        assertArrayEquals(uploaded, read(new URL(url).openStream()));

        // back on the Me tab, the avatar view asks for the new picture
        main.findViewById(R.id.tv_homework).performClick();
        main.findViewById(R.id.tv_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SimpleDraweeView avatar = main.findViewById(R.id.student_icon);
        // Matching against a controller built for the URL shows the view asks for exactly that
        // picture.
        assertTrue(((PipelineDraweeController) avatar.getController())
                .isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(url).build()));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The loop ends when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        // The stream is closed here, not in a finally block, so a failed read leaves it open.
        in.close();
        return out.toByteArray();
    }
}
