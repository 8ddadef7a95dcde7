/*
 * Drives read-aloud and follow-reading tasks through Robolectric with a shadowed microphone. Each
 * test opens a task from student4's main screen through open, records the readings the task asks
 * for by tapping record buttons, then hands them in. It then checks that exactly one success toast
 * was shown and that every recording address in the replay screen's data fetches back as an AMR
 * file. The server runs once for the whole class, while the permission and storage setup runs
 * before every test.
 */
package edu.evbetra.student.module.task.ui;

import static edu.evbetra.student.AppSteps.show;
import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.nextStarted;
import static edu.evbetra.student.module.task.ui.OtherTaskKindsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import edu.evbetra.student.R;
import edu.evbetra.student.StubServerApp;
import edu.evbetra.student.TestMicrophone;
import edu.evbetra.student.module.knowledge.entity.ReadAudio;
import edu.evbetra.student.module.knowledge.entity.Sentence;
import edu.evbetra.student.module.main.ui.MainActivity;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;

/** Read-aloud and follow-reading recordings go up to the cloud storage stand-in and are handed in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class, shadows = {TestMicrophone.class, TestMicrophone.Input.class})
public class RecordingUploadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServerApp.stopServer();
    }

    // Each test starts with the microphone granted and external storage reported mounted; the
    // read-aloud test withdraws the grant at its start to exercise the request path.
    @Before
    public void grantMicrophoneWithStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The stored recording at the address: an AMR file, fetched back from the storage. */
    private static void assertStoredRecording(String url) throws Exception {
        // The address must point at the local server over HTTPS; passing it as the message shows
        // the address when this fails.
        assertTrue(url, url.startsWith("https://localhost:"));
        // Six bytes are read because the expected header, "#!AMR" plus a newline, is six ASCII
        // characters.
        byte[] head = new byte[6];
        try (InputStream in = new URL(url).openStream()) {
            // A single read must return all six bytes, so a shorter or empty file fails here.
            assertEquals(6, in.read(head));
        }
        assertEquals("#!AMR\n", new String(head, "US-ASCII"));
    }

    @Test
    public void aReadAloudRecordingIsHandedIn() throws Exception {
        // opened the first time, before the microphone is allowed: the screen shows, asking for it
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = open(11);
        ReadPreviewActivity preview = show(ReadPreviewActivity.class, nextStarted(main));
        preview.findViewById(R.id.bt_homework).performClick();
        ReadActivity read = show(ReadActivity.class, nextStarted(preview));
        assertFalse(read.isFinishing());
        assertEquals("需录音2次，已录0次", ((TextView) read.findViewById(R.id.tv_count)).getText().toString());
        // it asks for the microphone; allowed, it records
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(read).getAction());
        // The grant is set before the result is delivered, so any later permission check by the
        // screen also passes, not only the result array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The request code and permissions come from the screen's last request, so the delivered
        // result matches what it asked for.
        PermissionsRequest asked = shadowOf(read).getLastRequestedPermission();
        read.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // the task asks for two readings: each recorded with two taps, then kept
        for (int i = 0; i < 2; i++) {
            read.findViewById(R.id.iv_record).performClick();
            read.findViewById(R.id.iv_record).performClick();
            read.findViewById(R.id.tv_finish).performClick();
        }
        read.findViewById(R.id.bt_finish).performClick();

        // handed in once: the two uploads that finish together don't both submit
        await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // Running the pending main-thread tasks lets a second, duplicate submit post its toast
        // before the count is checked; a count of 1 shows only one submit happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // the handed-in task opens its replay, which lists the uploaded recording
        ReadDetailActivity detail = show(ReadDetailActivity.class, nextStarted(read));
        // The replay screen's recordings come from its "subject" extra; the first voice list holds
        // them.
        List<ReadAudio> records = ((TaskDetailInfoOutput) detail.getIntent().getSerializableExtra("subject")).result.voice_list.get(0);
        // Both kept readings are listed.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rv_records)).getAdapter().getItemCount());
        for (ReadAudio record : records) {
            assertStoredRecording(record.url);
        }
    }

    @Test
    public void followReadingRecordingsAreHandedIn() throws Exception {
        MainActivity main = open(8);
        FollowPreviewActivity preview = show(FollowPreviewActivity.class, nextStarted(main));
        preview.findViewById(R.id.bt_homework).performClick();
        FollowActivity follow = show(FollowActivity.class, nextStarted(preview));
        RecyclerView sentences = follow.findViewById(R.id.rv_sentence);
        // each sentence: chosen, then recorded with two taps on its record button
        for (int i = 0; i < 2; i++) {
            // Tapping the row chooses the sentence; idling lets the choice take effect before its
            // record button is tapped.
            sentences.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            sentences.getChildAt(i).findViewById(R.id.iv_record).performClick();
            sentences.getChildAt(i).findViewById(R.id.iv_record).performClick();
            // Idling after the second tap lets the finished recording be processed before the next
            // sentence is chosen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        follow.findViewById(R.id.bt_next).performClick();

        await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // the handed-in task opens its replay with each sentence's uploaded recording
        Intent replay = nextStarted(follow);
        assertEquals(FollowActivity.class.getName(), replay.getComponent().getClassName());
        // Each sentence of the first book text carries the address of its uploaded recording.
        List<Sentence> replayed = ((TaskDetailInfoOutput) replay.getSerializableExtra("FORWARD_DATA"))
                .task_detail_info.booktext_list.get(0).sentence_summary;
        for (Sentence sentence : replayed) {
            assertStoredRecording(sentence.url);
        }
    }
}
