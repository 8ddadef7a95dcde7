/*
 * Stand-in for the universalvideoview library (com.universalvideoview), which no registry serves.
 * Only the members the app calls: a SurfaceView that plays one video through Android's MediaPlayer,
 * driven by UniversalMediaController and reporting to a VideoViewCallback.
 */
package com.universalvideoview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

public class UniversalVideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Told about what the player does.
     */
    public interface VideoViewCallback {
        void onFullscreenChanged(boolean isFullscreen);

        void onStart(MediaPlayer mediaPlayer);

        void onCompletion(MediaPlayer mediaPlayer);
    }

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean completed;
    private boolean startWhenPrepared;
    private int seekWhenPrepared;
    private int videoWidth;
    private int videoHeight;
    private boolean fullscreen;
    private SurfaceHolder surfaceHolder;
    private UniversalMediaController mediaController;
    private VideoViewCallback videoViewCallback;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private OrientationEventListener orientationListener;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setMediaController(UniversalMediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        videoViewCallback = callback;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /**
     * Opens the video; it plays once start() is called.
     */
    public void setVideoPath(String path) {
        release();
        seekWhenPrepared = 0;
        startWhenPrepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (seekWhenPrepared != 0) {
                mp.seekTo(seekWhenPrepared);
            }
            if (startWhenPrepared) {
                start();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            completed = true;
            if (mediaController != null) {
                mediaController.update();
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
            if (videoViewCallback != null) {
                videoViewCallback.onCompletion(mp);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            // Handled here, so a failed video does not count as played to its end.
            Log.e("UniversalVideoView", "cannot play " + path + ": " + what + "/" + extra);
            return true;
        });
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        try {
            mediaPlayer.setDataSource(getContext(), android.net.Uri.parse(path));
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e("UniversalVideoView", "cannot open " + path, e);
        }
    }

    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        completed = false;
        mediaPlayer.start();
        if (mediaController != null) {
            mediaController.show();
        }
        if (videoViewCallback != null) {
            videoViewCallback.onStart(mediaPlayer);
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (mediaController != null) {
            mediaController.update();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : seekWhenPrepared;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * True while a video is open and has not played to its end.
     */
    boolean isInPlaybackState() {
        return prepared && !completed;
    }

    /**
     * Stops playback and frees the player.
     */
    public void closePlayer() {
        release();
        if (mediaController != null) {
            mediaController.update();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        completed = false;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Turns the screen to landscape and hides the status bar (or back), then tells the callback,
     * which lays out the views around the player.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(fullscreen
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (fullscreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (mediaController != null) {
            mediaController.update();
        }
        if (videoViewCallback != null) {
            videoViewCallback.onFullscreenChanged(fullscreen);
        }
    }

    /**
     * When on, turning the device to landscape goes fullscreen and turning it back leaves it.
     */
    public void setAutoRotation(boolean auto) {
        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int degrees) {
                    if (degrees == ORIENTATION_UNKNOWN || mediaPlayer == null) {
                        return;
                    }
                    boolean landscape = (degrees > 60 && degrees < 120) || (degrees > 240 && degrees < 300);
                    boolean portrait = degrees < 30 || degrees > 330;
                    if ((landscape && !fullscreen) || (portrait && fullscreen)) {
                        setFullscreen(landscape);
                    }
                }
            };
        }
        if (auto) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Keeps the video's aspect ratio inside the space given.
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
