/*
 * Plays a single topic video passed in through the intent. initViews reads the video and its ids,
 * and loadData creates the listener, builds the video holder with the video's URL and gives the
 * listener a one-item video list. getVideoView exposes the holder's view once loadData has run.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.media.MediaPlayer;

import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.input.SetTopicVideoViewNumInput;
import edu.evbetra.student.module.knowledge.entity.VideoCount;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.ui.BaseVideoActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.ResponseObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one topic video and reports a view to the server from the listener's onPlayback callback.
 */
public class TopicVideoActivity extends BaseVideoActivity {

    /**
     * Supplies the URL to play, the title sent in the view report, and the single VideoInfo handed
     * to the listener.
     */
    private VideoCount videoCount;

    private UniversalVideoView videoView;

    private int subjectId;

    /**
     * Read from the "subject" extra as a long, defaulting to 0; it is the id sent in the
     * view-count request.
     */
    private long taskId;

    com.universalvideoview.VideoPlayHelper videoListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_video;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        super.loadData();

        // The listener must exist before it is passed to createVideoHolder on the next line.
        initVideoListener();
        com.universalvideoview.VideoHolder videoHolder = AppUtils.createVideoHolder(findViewById(R.id.fl_universal_video_container), videoListener, videoCount.url, subjectId);
        videoView = videoHolder.videoView;
        // The listener needs the holder so its callbacks can drive this player.
        videoListener.setVideoHolder(videoHolder);

        List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();

        videoInfos.add(videoCount);

        // The list holds only this one video.
        videoListener.setVideos(videoInfos);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        videoCount = (VideoCount) intent.getSerializableExtra("FORWARD_DATA");
        taskId = intent.getLongExtra("subject", 0);
        subjectId = intent.getIntExtra("subject_id", 0);
    }

    @Override
    public UniversalVideoView getVideoView() {
        return videoView;
    }

    private void initVideoListener() {

        // Created only once, so repeated loads reuse the same listener.
        if (videoListener == null) {
            videoListener = new com.universalvideoview.VideoPlayHelper() {

                // Reports the view count of the topic video to the server
                @Override
                public void onPlayback(MediaPlayer mp) {
                    // A new request is built on every onPlayback call, so each call sends one
                    // report with the task id and video title.
                    SetTopicVideoViewNumInput viewNumInput = new SetTopicVideoViewNumInput(taskId, videoCount.title);

                    ResponseObserver<BaseResponse> viewNumObserver = new ResponseObserver.Builder<BaseResponse>()
                            .setSuccessCallback(new ResponseObserver.SuccessCallback<BaseResponse>() {
                                // The response body is not used.
                                @Override
                                public void accept(BaseResponse baseResponse) {

                                }
                            }).build();

                    ApiProvider.getKnowLedgeApi().setTopicVideoViewNum(viewNumInput.toMap()).subscribe(viewNumObserver);
                }
            };
        }
    }
}
