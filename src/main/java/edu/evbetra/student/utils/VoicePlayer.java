/*
 * Plays one audio clip at a time through a single MediaPlayerWrapper for list item views. The bind
 * methods attach click listeners that share currentUrl: clicking the clip that is already current
 * resumes from the saved position, and clicking any other clip restarts the player on that clip.
 * pause saves the position, stop releases the player, and reset stops it without releasing; both
 * stop and reset clear currentUrl so the next click loads the clip again.
 */
package edu.evbetra.student.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import edu.evbetra.library.utils.MediaPlayerWrapper;
import edu.evbetra.student.R;

import java.io.IOException;

public class VoicePlayer {

    private MediaPlayerWrapper player;
    /**
     * Milliseconds saved by pause and used by resume; play sets it back to 0.
     */
    private int position;
    /**
     * The url of the clip now loaded, or empty; the click handlers compare it with their own url
     * to choose between resume and play.
     */
    private String currentUrl;

    public VoicePlayer() {
        player = new MediaPlayerWrapper();
    }

    public void pause() {
        if (player.hasPlayer()) {
            player.pause();
            position = player.getCurrentPosition();
        }
    }

    public void play(Context context, String path, ImageView animView) {
        if (player.hasPlayer()) {
            player.stop();
            player.reset();
        }
        if (!TextUtils.isEmpty(path)) {
            try {
                if (path.startsWith("http://") || path.startsWith("https://")
                        || path.startsWith("file://") || path.startsWith("/")) {
                    // With no player a new one is created from the url, and a failed creation
                    // clears currentUrl; an existing player is reused by setting the new source
                    // and preparing it.
                    if (!player.hasPlayer()) {
                        player.create(context.getApplicationContext(), Uri.parse(path));
                        if (!player.hasPlayer()) {
                            currentUrl = "";
                        }
                    } else {
                        player.setDataSource(context.getApplicationContext(), Uri.parse(path));
                        player.prepare();
                    }
                }
                if (animView != null) {
                    player.setAnimView(animView);
                }
                // Resets the saved position so a later resume starts from the beginning of the new
                // clip.
                position = 0;
            } catch (IOException e) {
                e.printStackTrace();
                currentUrl = "";
            }
        }
    }

    /**
     * Void VoicePlayer.bindSoundBar(View container, final String url)
     * <p>
     * 语音播放器
     *
     * @param container View类型 容纳item所有控件的根view
     * @param url       String类型 音频文件的url或本地全路径
     */
    public void bindSoundBar(final View container, final String url) {
        // Looks up the animation and sound bar views inside container, so the layout must contain
        // iv_voice_ani and iv_sound_bar.
        final ImageView animView = (ImageView) container.findViewById(R.id.iv_voice_ani);
        View soundBarView = container.findViewById(R.id.iv_sound_bar);
        soundBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentUrl is set before play; play clears it if the clip fails to load, so the
                // next click starts over.
                if (TextUtils.equals(currentUrl, url)) {
                    resume();
                } else {
                    currentUrl = url;
                    play(container.getContext().getApplicationContext(), url, animView);
                }
            }
        });
    }

    /**
     * Void VoicePlayer.bindVideoItem(View container, final String url, int duration)
     * <p>
     * 语音播放器
     *
     * @param container View类型 容纳item所有控件的根view
     * @param url       String类型 音频文件的url或本地全路径
     * @param duration  int类型 音频文件的播放时长
     */
    public void bindVideoItem(final View container, final String url, int duration) {
        // Shows the listen row, hides the index and time views, and then wires rl_video like the
        // sound bar.
        container.findViewById(R.id.ll_listen).setVisibility(View.VISIBLE);
        container.findViewById(R.id.voice_index_tv).setVisibility(View.GONE);
        container.findViewById(R.id.tv_time).setVisibility(View.GONE);
        final ImageView animView = (ImageView) container.findViewById(R.id.voice_ani);
        View videoView = container.findViewById(R.id.rl_video);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(currentUrl, url)) {
                    resume();
                } else {
                    currentUrl = url;
                    play(container.getContext().getApplicationContext(), url, animView);
                }
            }
        });

        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        // Width is calcWeight(duration) times the screen's shorter side, and a duration of 0 or
        // less is treated as 40.
        lp.width = (int) (AppUtils.calcWeight(duration <= 0 ? 40 : duration) * AppUtils.getScreenMinSide());
        videoView.setLayoutParams(lp);
    }

    /**
     * Releases the player after stopping it, unlike reset, which keeps it.
     */
    public void stop() {
        if (player.hasPlayer()) {
            player.stop();
            player.reset();
            player.release();
        }
        currentUrl = "";
    }

    /**
     * VoicePlayer.bindClickPlay(View, final String)
     * <p>
     * 语音播放器
     *
     * @param container View类型 容纳item所有控件的根view
     * @param url       String类型 音频文件的url或本地全路径
     */
    public void bindClickPlay(final View container, final String url) {
        // Wires the whole container with the same resume-or-play rule but without an animation
        // view.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(currentUrl, url)) {
                    resume();
                } else {
                    currentUrl = url;
                    play(container.getContext().getApplicationContext(), url, null);
                }
            }
        });
    }

    /**
     * Stops only when a MediaPlayer exists, marks the wrapper stopped without releasing it, and
     * clears currentUrl so the next click plays afresh.
     */
    public void reset() {
        if (player.getMediaPlayer() != null) {
            player.stop();
        }
        player.setStopped(true);
        currentUrl = "";
    }

    public void resume() {
        if (player.hasPlayer()) {
            // A saved position below 0 or past the clip's duration is reset to 0, so 5000 with a
            // 3000 ms clip starts from the beginning.
            if (position < 0 || position > player.getDuration()) {
                position = 0;
            }
            player.seekTo(position);
            player.start();
        }
    }
}
