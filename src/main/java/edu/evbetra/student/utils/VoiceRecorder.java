/*
 * Records microphone audio to an AMR-NB file with a single MediaRecorder. startRecording
 * configures and starts it. On first use it polls the amplitude to confirm recording works,
 * remembers that in the "permission" preferences, and resets the recorder on failure.
 * stopRecording stops it and deletes the file if stopping throws. release stops it, frees it and
 * drops the context, after which the object cannot record again.
 */
package edu.evbetra.student.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

public class VoiceRecorder {
    private double amplitude = 0.0;
    private MediaRecorder recorder = new MediaRecorder();
    private String outputPath;
    private Context context;

    public VoiceRecorder(Context context) {
        this.context = context;
    }

    /**
     * A successful stop clears outputPath, so a later failing stop will not delete a finished
     * file. A RuntimeException from stop deletes the file, and any other throwable is swallowed.
     */
    public void stopRecording() {
        try {
            recorder.stop();
            outputPath = null;
        } catch (RuntimeException e) {
            if (outputPath != null) {
                new File(outputPath).delete();
            }
        } catch (Throwable ignored) {
        }
    }

    public boolean startRecording(String outputPath) {
        boolean recSuccess = false;
        this.outputPath = outputPath;
        // Nothing is configured when external storage is not mounted; the method then returns
        // false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                // MediaRecorder needs this order: source, format, encoder, output file, prepare,
                // start.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                recorder.setOutputFile(this.outputPath);
                recorder.prepare();
                recorder.start();

                // Once the flag is stored, later calls skip the amplitude check and report success
                // straight away.
                boolean recordFlag = context.getSharedPreferences("permission", 0).getBoolean("audion_record", false);
                if (!recordFlag) {
                    // a non-zero amplitude shows that recording is actually permitted
                    boolean qrecordFlag = false;
                    int i = 0;
                    // Up to 10 checks 100 ms apart, so it can block the calling thread for about
                    // one second.
                    while (i < 10) {
                        if (recorder.getMaxAmplitude() != 0) {
                            context.getSharedPreferences("permission", 0).edit().putBoolean("audion_record", true).commit();
                            qrecordFlag = true;
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Exception ignored2) {
                        }
                        i += 1;
                    }

                    // Success needs both the output file to exist and a non-zero amplitude to have
                    // been seen.
                    recSuccess = (new File(this.outputPath).exists() && qrecordFlag) ? true : false;
                    if (!recSuccess) {
                        resetRecorder();
                    }
                } else {
                    recSuccess = true;
                }
            } catch (Exception ignored) {
                resetRecorder();
            }
        }
        return recSuccess;
    }

    /**
     * stop may throw when recording never started, which is ignored. reset returns the recorder to
     * its initial state so it can be configured again.
     */
    private void resetRecorder() {
        try {
            recorder.stop();
        } catch (Exception ignored) {
        }
        recorder.reset();
    }

    public void release() {
        stopRecording();
        recorder.release();
        // Dropping the context means startRecording can no longer be used after release.
        this.context = null;
    }
}
