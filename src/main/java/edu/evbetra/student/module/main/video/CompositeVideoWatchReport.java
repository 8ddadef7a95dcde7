/*
 * Keeps child reporters in insertion order and forwards each playback callback to them. It never
 * runs its own inherited onPlayback, so that is left to each child.
 */
package edu.evbetra.student.module.main.video;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans one onPlayback call out to several reporters.
 */
public class CompositeVideoWatchReport extends AbstractVideoWatchReport {
    List<AbstractVideoWatchReport> children = new ArrayList<>();


    /**
     * Duplicates are kept, so adding the same reporter twice makes it report twice.
     */
    public void addChild(AbstractVideoWatchReport reporter) {
        this.children.add(reporter);
    }

    @Override
    public void onPlayback(MediaPlayer mediaPlayer) {
        for (AbstractVideoWatchReport child : children) {
              child.onPlayback(mediaPlayer);
        }
    }
}
