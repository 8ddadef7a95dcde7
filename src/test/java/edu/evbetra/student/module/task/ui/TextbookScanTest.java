/*
 * Runs the textbook barcode scan end to end under Robolectric, with native graphics and the
 * TestCamera shadow. The test signs in as a student whose homework tab shows a scanner and taps
 * it. It then waits for the scan screen's camera preview and feeds one synthetic NV21 frame that
 * carries a Code 128 barcode of "1". Finally it checks that the next screen started is the lesson
 * explanation, showing the lesson titles. StubServerApp's server is started once before the class
 * and stopped after it.
 */
package edu.evbetra.student.module.task.ui;

import static edu.evbetra.student.AppSteps.root;
import static edu.evbetra.student.AppSteps.show;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.StubServerApp.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.TestCamera;
import edu.evbetra.student.module.knowledge.ui.StudentBookExplainActivity;
import edu.evbetra.student.module.main.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class, shadows = TestCamera.class)
public class TextbookScanTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    /**
     * A preview frame (NV21) of the camera, turned a quarter as the back camera sees the phone's
     * upright picture: a Code 128 barcode of the text, in the middle of white paper.
     */
    static byte[] previewFrame(Camera camera, String text) throws Exception {
        // The frame takes the opened camera's own preview size, so the buffer length matches that
        // camera's parameters.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width, height = size.height;
        // Width and height 0 ask ZXing for its smallest output, so the matrix is at minimal width;
        // only its row 0 is read below.
        BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 0, 0);
        // Each barcode module becomes 3 pixels and each bar 80 pixels tall in the upright picture;
        // a matrix 100 modules wide gives codeWidth 300.
        int module = 3, codeWidth = code.getWidth() * module, codeHeight = 80;
        // NV21 is a width*height luma plane followed by interleaved chroma at a quarter
        // resolution, so 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma 255 fills the whole picture with white; the next line overwrites the chroma part.
        Arrays.fill(frame, (byte) 255);
        // Chroma 128 is neutral, so the picture has no colour and reads as plain grey-scale.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // the upright picture is height wide and width high; its (x, y) is the frame's (y, height - 1 - x)
        int left = (height - codeWidth) / 2, top = (width - codeHeight) / 2;
        for (int x = 0; x < codeWidth; x++) {
            for (int y = 0; y < codeHeight; y++) {
                // x / module maps a pixel column back to its module, so pixels 0-2 all read module
                // 0.
                if (code.get(x / module, 0)) {
                    // Upright (left + x, top + y) lands on frame row height - 1 - (left + x) and
                    // column top + y; luma 0 paints that pixel black.
                    frame[(height - 1 - (left + x)) * width + top + y] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void aScannedTextbookBarcodeOpensItsLesson() throws Exception {
        // The camera shadow is installed before the main screen is built.
        TestCamera.install();
        MainActivity main = HomeworkScreens.main("student5").get();
        // the retail student's homework tab shows the scanner
        View scanner = await(() -> main.findViewById(R.id.iv_scanner).getVisibility() == View.VISIBLE ? main.findViewById(R.id.iv_scanner) : null);
        scanner.performClick();
        BarcodeActivity scan = show(BarcodeActivity.class, nextStarted(main));

        // the camera opens and its preview shows the barcode of lesson 1 in the book
        await(TestCamera::opened);
        await(() -> {
            // Surfaces are created again on every poll, and the wait ends once the opened camera's
            // shadow reports that it is previewing.
            TestCamera.createSurfaces(root(scan));
            return shadowOf(TestCamera.opened()).isPreviewing();
        });
        // Only one frame is delivered, and it is built from the opened camera so its size matches
        // the preview.
        shadowOf(TestCamera.opened()).invokePreviewCallback(previewFrame(TestCamera.opened(), "1"));

        Intent lesson = nextStarted(scan);
        assertEquals(StudentBookExplainActivity.class.getName(), lesson.getComponent().getClassName());
        StudentBookExplainActivity explain = show(StudentBookExplainActivity.class, lesson);
        // containsAll only needs these two titles among the screen's texts; other texts may appear
        // too.
        await(() -> texts(root(explain)).containsAll(Arrays.asList("正数和负数", "1.1 正数和负数")));
    }
}
