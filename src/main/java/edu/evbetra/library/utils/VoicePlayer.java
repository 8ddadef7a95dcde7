package edu.evbetra.library.utils;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays voice clips, local files or urls. A paused clip can be resumed where it stopped.
 */
public class VoicePlayer extends MediaPlayerWrapper {

    public boolean isPlaying() {
        return hasPlayer() && getMediaPlayer().isPlaying();
    }

    /**
     * Continues a paused clip; a stopped one stays stopped.
     */
    public void resume() {
        if (hasPlayer() && !isPlaying() && getCurrentPosition() > 0) {
            start();
        }
    }

    /**
     * Sets a local file as the new source of an idle player.
     */
    public void setDataSource(Context context, String path) throws IOException {
        setDataSource(context, Uri.parse("file://" + path));
    }
}
