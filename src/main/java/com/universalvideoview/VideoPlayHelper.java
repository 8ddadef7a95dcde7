/*
 * Not part of the universalvideoview library: the app's own player helper, which the shrinker moved
 * into com.universalvideoview. It stays in that package, where the app reaches it. It plays a list
 * of videos in a VideoHolder and is the VideoViewCallback the watch reports extend.
 */
package com.universalvideoview;

import android.media.MediaPlayer;
import android.view.ViewGroup;

import edu.evbetra.library.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayHelper implements UniversalVideoView.VideoViewCallback {

    private final List<String> videoUrls = new ArrayList<>();
    private VideoHolder videoHolder;
    private int currentIndex;
    private int normalHeight;
    private boolean newVideo;

    public void setVideoUrls(List<String> urls) {
        videoUrls.clear();
        videoUrls.addAll(urls);
    }

    public void setVideos(List<? extends VideoInfo> videos) {
        videoUrls.clear();
        for (VideoInfo video : videos) {
            videoUrls.add(video.url);
        }
    }

    public void setVideoHolder(VideoHolder holder) {
        videoHolder = holder;
        normalHeight = holder.videoPart.getLayoutParams().height;
    }

    /**
     * Plays the selected video (the first one until another is selected).
     */
    public void play() {
        if (videoHolder == null || videoUrls.isEmpty()) {
            return;
        }
        if (currentIndex >= videoUrls.size()) {
            currentIndex = 0;
        }
        newVideo = true;
        videoHolder.videoView.setVideoPath(videoUrls.get(currentIndex));
        videoHolder.videoView.requestFocus();
        videoHolder.videoView.start();
    }

    public void selectVideo(int position) {
        currentIndex = position;
        play();
    }

    /**
     * Called once each time a video that was picked starts playing.
     */
    public void onPlayback(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        if (newVideo) {
            newVideo = false;
            onPlayback(mediaPlayer);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    /**
     * The video area fills the screen in fullscreen and gets its own height back after it.
     */
    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        if (videoHolder == null) {
            return;
        }
        ViewGroup.LayoutParams params = videoHolder.videoPart.getLayoutParams();
        params.height = isFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : normalHeight;
        videoHolder.videoPart.setLayoutParams(params);
    }
}
