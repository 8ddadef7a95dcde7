package edu.evbetra.student;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Microphone stand-in for the tests: Robolectric's recorder shadow, which hears a level and, when
 * recording starts, writes a short AMR-NB recording (silent frames) into the file the app names,
 * where the plain shadow writes nothing. Tests that use it name it, with {@link Input}, in their
 * @Config shadows.
 */
@Implements(MediaRecorder.class)
public class TestMicrophone extends ShadowMediaRecorder {

    private String path;

    @Override
    @Implementation
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        this.path = path;
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            // 50 frames of 20 ms at 12.2 kbit/s: a frame header and 31 bytes of silence each
            for (int i = 0; i < 50; i++) {
                out.write(0x3C);
                out.write(new byte[31]);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected int getMaxAmplitude() {
        return 1200;
    }

    /**
     * The microphone's audio input, for the app's check that it is free: Robolectric's own gives a
     * minimum buffer of no whole number of stereo frames, which AudioRecord refuses; this one gives
     * a quarter second of frames.
     */
    @Implements(AudioRecord.class)
    public static class Input {

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return sampleRate / 4 * channelCount * 2;
        }
    }
}
