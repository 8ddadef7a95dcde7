/*
 * Not part of the universalvideoview library: the app's own holder of one video area's views,
 * which the shrinker moved into com.universalvideoview. It stays in that package, where the app
 * reaches it. AppUtils.createVideoHolder fills it.
 */
package com.universalvideoview;

import android.view.View;
import android.widget.ImageView;

public class VideoHolder {
    /** The area holding the player, the covers and the controls. */
    public View videoPart;
    public UniversalVideoView videoView;
    public UniversalMediaController mediaController;
    /** The cover that starts the video when clicked; shown again when it ends. */
    public ImageView background;
    /** The subject picture shown before the video plays. */
    public ImageView imageBg;
}
