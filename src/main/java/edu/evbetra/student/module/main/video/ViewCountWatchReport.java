/*
 * On each onPlayback call, reports a view with its target id, view type and optional owner id,
 * then runs the inherited playback handling.
 */
package edu.evbetra.student.module.main.video;

import android.media.MediaPlayer;

import edu.evbetra.student.module.me.api.input.StudentVideoViewNumInput;

import java.util.ArrayList;
import java.util.List;

public class ViewCountWatchReport extends AbstractVideoWatchReport {
    /**
     * Boxed types let targetId and ownerId be null. They are passed to StudentVideoViewNumInput as
     * given.
     */
    private Integer targetId;
    @StudentVideoViewNumInput.ViewType
    private String viewType;
    private Long ownerId;


    /**
     * Leaves ownerId null.
     */
    public ViewCountWatchReport(Integer targetId, @StudentVideoViewNumInput.ViewType String viewType) {
        this(targetId, viewType, null);
    }

    public ViewCountWatchReport(Integer targetId, @StudentVideoViewNumInput.ViewType String viewType, Long ownerId) {
        this.targetId = targetId;
        this.viewType = viewType;
        this.ownerId = ownerId;
    }

    /**
     * Wraps the single video in a new one-element list for setVideoUrls.
     */
    public void addTarget(String video) {
        List<String> list = new ArrayList<>();
        list.add(video);
        setVideoUrls(list);
    }

    /**
     * Unlike ShareLessonWatchReport, this reports first and runs the inherited onPlayback afterward.
     */
    @Override
    public void onPlayback(MediaPlayer mediaPlayer) {
        // A new input is built on every call, so each onPlayback call sends one report.
        AbstractVideoWatchReport.Reporter.report(new StudentVideoViewNumInput(ownerId, targetId, viewType, null));
        super.onPlayback(mediaPlayer);
    }
}
