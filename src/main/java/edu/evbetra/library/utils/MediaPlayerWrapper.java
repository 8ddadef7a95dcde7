package edu.evbetra.library.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;

/**
 * A MediaPlayer that remembers whether it is stopped, so calls that a stopped player would reject
 * are skipped, and that runs the frame animation of an ImageView while it plays.
 */
public class MediaPlayerWrapper {
    private MediaPlayer mediaPlayer;
    private boolean stopped = true;
    private ImageView animView;

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            stopAnimation();
        }
    };

    public boolean hasPlayer() {
        return mediaPlayer != null;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Creates the player for uri and starts playing. If the source cannot be opened no player is
     * made, and hasPlayer stays false.
     */
    public void create(Context context, Uri uri) {
        mediaPlayer = MediaPlayer.create(context, uri);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(completionListener);
            stopped = false;
            start();
        }
    }

    /**
     * Sets a new source on an idle player, that is one made by create and then reset.
     */
    public void setDataSource(Context context, Uri uri) throws IOException {
        mediaPlayer.setDataSource(context, uri);
    }

    /**
     * Prepares the source set by setDataSource and plays it once it is ready.
     */
    public void prepare() {
        stopped = false;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!stopped) {
                    start();
                }
            }
        });
        mediaPlayer.prepareAsync();
    }

    public void start() {
        if (mediaPlayer != null && !stopped) {
            mediaPlayer.start();
            startAnimation();
        }
    }

    public void pause() {
        if (mediaPlayer != null && !stopped && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        stopAnimation();
    }

    public void stop() {
        if (mediaPlayer != null && !stopped) {
            mediaPlayer.stop();
        }
        stopped = true;
        stopAnimation();
    }

    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        stopped = true;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopped = true;
        stopAnimation();
    }

    public void seekTo(int position) {
        if (mediaPlayer != null && !stopped) {
            mediaPlayer.seekTo(position);
        }
    }

    public int getCurrentPosition() {
        return mediaPlayer != null && !stopped ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null && !stopped ? mediaPlayer.getDuration() : 0;
    }

    /**
     * The view's frame animation, its image or else its background, runs while the player plays.
     * The animation of a view set before stops.
     */
    public void setAnimView(ImageView view) {
        stopAnimation();
        animView = view;
        if (!stopped) {
            startAnimation();
        }
    }

    private AnimationDrawable getAnimation() {
        if (animView == null) {
            return null;
        }
        Drawable drawable = animView.getDrawable();
        if (!(drawable instanceof AnimationDrawable)) {
            drawable = animView.getBackground();
        }
        return drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
    }

    private void startAnimation() {
        AnimationDrawable animation = getAnimation();
        if (animation != null) {
            animation.start();
        }
    }

    private void stopAnimation() {
        AnimationDrawable animation = getAnimation();
        if (animation != null) {
            animation.stop();
            animation.selectDrawable(0);
        }
    }
}
