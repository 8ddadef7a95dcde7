package edu.evbetra.student.module.task.ui;

import static edu.evbetra.student.AppSteps.click;
import static edu.evbetra.student.AppSteps.find;
import static edu.evbetra.student.AppSteps.root;
import static edu.evbetra.student.AppSteps.show;
import static edu.evbetra.student.AppSteps.topWindow;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.module.task.ui.HomeworkScreens.statusOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.TestCamera;
import edu.evbetra.student.module.main.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class, shadows = TestCamera.class)
public class PaperPhotoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /**
     * The camera's picture (JPEG, width x height) of a paper answer sheet lying askew on a dark
     * desk: a light page whose corner, at the bottom left as the camera sees the upright sheet,
     * holds the QR code of the sheet.
     */
    static byte[] photoOfSheet(int width, int height, String code) throws Exception {
        Bitmap page = Bitmap.createBitmap(660, 490, Bitmap.Config.ARGB_8888);
        Canvas pageCanvas = new Canvas(page);
        pageCanvas.drawColor(Color.rgb(235, 235, 228));
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 0, 0,
                Collections.singletonMap(EncodeHintType.MARGIN, 0));
        Paint ink = new Paint();
        ink.setColor(Color.rgb(20, 20, 20));
        int module = 3, left = 24, top = 390;
        for (int x = 0; x < qr.getWidth(); x++) {
            for (int y = 0; y < qr.getHeight(); y++) {
                if (qr.get(x, y)) {
                    pageCanvas.drawRect(left + x * module, top + y * module, left + (x + 1) * module, top + (y + 1) * module, ink);
                }
            }
        }
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(50, 45, 40));
        Matrix askew = new Matrix();
        askew.setPolyToPoly(new float[]{0, 0, 660, 0, 660, 490, 0, 490}, 0,
                new float[]{70, 50, 740, 70, 720, 560, 60, 540}, 0, 4);
        Paint smooth = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(page, askew, smooth);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
    }

    /** The page that the scanner cut out of the photo and saved, waited for without running the screen. */
    private static File cutOutPage() throws Exception {
        for (int i = 0; i < 200; i++) {
            File[] saved = new File(edu.evbetra.student.module.task.entity.Config.PIC_FOLDER).listFiles();
            if (saved != null && saved.length > 0) {
                // (the folder keeps the pages of earlier tests; the newest is this one's)
                return Collections.max(Arrays.asList(saved), Comparator.comparingLong(File::lastModified));
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no page cut out");
    }

    /**
     * From the retail homework tab, photographs the answer sheet with the code (task id, "_", page)
     * and hands it in, up to the result that names the task; returns the page cut out of the photo.
     */
    static File handInSheet(MainActivity main, String code, String taskName) throws Exception {
        handIn(photographSheet(main, code), taskName);
        return cutOutPage();
    }

    /** From the retail homework tab, photographs the answer sheet with the code; returns the sheet photos screen holding it. */
    static PaperPictureActivity photographSheet(MainActivity main, String code) throws Exception {
        TestCamera.install();
        // the camera button opens the sheet photos; the first time its help shows, two taps open the camera
        main.findViewById(R.id.rl_take_photo).performClick();
        PaperPictureActivity photos = show(PaperPictureActivity.class, nextStarted(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View help = topWindow();
        while (!help.hasOnClickListeners()) {
            help = ((ViewGroup) help).getChildAt(0);
        }
        help.performClick();
        help.performClick();
        Intent cameraIntent = nextStarted(photos);
        FlagCameraActivity camera = show(FlagCameraActivity.class, cameraIntent);
        TestCamera.createSurfaces(root(camera));

        // a photo of the sheet: its corners are found, the page cut out and its code read
        Camera.Size size = TestCamera.opened().getParameters().getPictureSize();
        TestCamera.setPicture(photoOfSheet(size.width, size.height, code));
        camera.findViewById(R.id.take_pic_button).performClick();
        // (the page is cut out on a worker thread; the shutter's animation repeats until it is done)
        cutOutPage();
        await(() -> "1".equals(((TextView) camera.findViewById(R.id.valid_pic_count)).getText().toString()));
        camera.findViewById(R.id.finished).performClick();
        shadowOf(photos).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return photos;
    }

    /** Uploads the sheets and hands them in: the server names the task in the result. */
    static void handIn(PaperPictureActivity photos, String taskName) throws Exception {
        photos.findViewById(R.id.bt_upload).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定上传");
        await(() -> find(topWindow(), taskName));
        click(topWindow(), "确定");
        assertTrue(photos.isFinishing());
    }

    @Test
    public void aPhotographedAnswerSheetIsHandedIn() throws Exception {
        MainActivity main = HomeworkScreens.main("student5").get();
        await(() -> statusOf(root(main), "整式 答题卡作业").equals("未完成"));

        // the sheet of task 12, page 1
        File page = handInSheet(main, "12_1", "整式 答题卡作业");
        // the saved page is the sheet alone, upright: about 490 x 670 of the 800 x 600 photo
        Bitmap cut = BitmapFactory.decodeFile(page.getPath());
        assertEquals(490, cut.getWidth(), 25);
        assertEquals(670, cut.getHeight(), 25);

        // the homework tab, opened again, shows the task handed in and waiting for its teacher's marking
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        await(() -> statusOf(root(again), "整式 答题卡作业").equals("待老师批改"));
    }

    @Test
    public void aSheetWhoseUploadFailedIsHandedInAgain() throws Exception {
        MainActivity main = HomeworkScreens.main("student5").get();
        // the sheet of task 10, page 1
        PaperPictureActivity photos = photographSheet(main, "10_1");

        // its photo is gone from the storage when it is sent, so its upload fails
        File page = cutOutPage(), away = new File(page.getPath() + ".away");
        assertTrue(page.renameTo(away));
        photos.findViewById(R.id.bt_upload).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定上传");
        TextView upload = photos.findViewById(R.id.bt_upload);
        await(() -> upload.getText().toString().equals("重新上传"));

        // back in place, the photo is sent again and the task handed in
        assertTrue(away.renameTo(page));
        handIn(photos, "方程 答题卡练习");
    }
}
