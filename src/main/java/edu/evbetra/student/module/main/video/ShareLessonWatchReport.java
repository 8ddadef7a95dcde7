package edu.evbetra.student.module.main.video;

import android.media.MediaPlayer;

import edu.evbetra.student.module.me.api.input.StudentVideoViewNumInput;

/**
 * Reports watches of a shared lesson, identified by lessonId and targetId.
 */
public class ShareLessonWatchReport extends AbstractVideoWatchReport {
    private final long lessonId;
    private final int targetId;

    public ShareLessonWatchReport(long lessonId, int targetId) {
        this.lessonId = lessonId;
        this.targetId = targetId;
    }

    /**
     * Runs the inherited onPlayback first, then reports one view of the shared lesson with no owner id.
     */
    @Override
    public void onPlayback(MediaPlayer mediaPlayer) {
        super.onPlayback(mediaPlayer);
        // The view type is fixed to "sharelesson", and lessonId is passed as the last argument.
        Reporter.report(new StudentVideoViewNumInput(null, targetId, "sharelesson", lessonId));
    }
}
