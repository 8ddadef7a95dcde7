/*
 * Plays one video passed in under FORWARD_DATA. initData reads the VideoCount and a subject id.
 * initViews makes sure a controller exists, sets up the player in the container with that video's
 * URL, and hands the holder and a one-item video list to the controller, whose view getVideoView
 * then exposes.
 */
package edu.evbetra.student.activity;

import android.content.Intent;

import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.student.R;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.model.VideoCount;

import java.util.ArrayList;
import java.util.List;

public class TopicVideoActivity extends BaseActivity {


    VideoCount videoCount;
    private UniversalVideoView videoView;
    long subjectId;


     com.universalvideoview.VideoPlayHelper videoController;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_video;
    }

    @Override
    protected void initTitleBar() {
    }

    @Override
    protected void initData() {
        // 视频地址信息
        Intent intent = getIntent();
        videoCount = (VideoCount) intent.getSerializableExtra("FORWARD_DATA");
        // Read as a long, giving 0 when the extra is absent.
        subjectId = intent.getLongExtra("subject", 0L);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Created lazily, so a repeated initViews reuses the same controller.
        ensureController();
        com.universalvideoview.VideoHolder videoHelper =CollectionUtils.setupVideoPlayer(findViewById(R.id.fl_universal_video_container),videoController,videoCount.url);
        videoView = videoHelper.videoView;
        videoController.setVideoHolder(videoHelper);
        // The VideoCount goes in as the single VideoInfo, so the controller's list has exactly one
        // entry here.
        List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
        videoInfos.add(videoCount);
        videoController.setVideos(videoInfos);

    }

    private void ensureController() {
        if (videoController == null) {
            videoController = new TopicVideoCallback(this);
        }

    }


    @Override
    public UniversalVideoView getVideoView() {
        return videoView;
    }

}
