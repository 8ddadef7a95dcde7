/*
 * Shows a question's answer explanation and, when a video URL is given, a video about it, both
 * read from the intent in initViews. loadData builds the video section through
 * AppUtils.createVideoHolder with a lazily created ViewCountWatchReport tagged "question", or
 * hides that section when there is no URL, and then fills or hides the explanation. The listener
 * hides the title bar and explanation during fullscreen and requests an integral grant on each
 * playback. getVideoView returns the player, or null when there is no video.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.universalvideoview.UniversalVideoView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.video.ViewCountWatchReport;
import edu.evbetra.student.module.main.ui.BaseVideoActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.IntegralService;

public class StudentQuestionResolveActivity extends BaseVideoActivity {

    /**
     * Filled from the intent extras "explanation", "video" and "subject_id" in initViews;
     * subjectId falls back to 0 when its extra is absent.
     */
    private String explanationText;
    private String videoUrl;
    private int subjectId;

    private View detailView;    //试题解析
    private TextView contentView;   //答案解析内容

    private UniversalVideoView videoView;
    private ViewCountWatchReport videoListener; //视频播放监听

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_question_resolve;
    }

    @Override
    protected void initListeners() {
        TextView tvTitle = (TextView) findViewById(R.id.student_title_content);
        tvTitle.setText(R.string.yj_analysis);

        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // title
        TextView tvTitle = (TextView) findViewById(R.id.student_title_content);
        tvTitle.setText(R.string.yj_analysis);

        // 视频
        if (!TextUtils.isEmpty(videoUrl)) {
            // The listener has to exist before createVideoHolder receives it; it is then given the
            // returned holder and the URL as its target.
            initVideoListener();
            View videoHolder = findViewById(R.id.video_part);
            com.universalvideoview.VideoHolder holder = AppUtils.createVideoHolder(videoHolder, videoListener,
                    videoUrl, subjectId);
            videoView = holder.videoView;
            videoListener.setVideoHolder(holder);
            videoListener.addTarget(videoUrl);
        } else {
            findViewById(R.id.video_part).setVisibility(View.GONE);
        }

        // 答案解析内容
        detailView = findViewById(R.id.question_resolve_detail);
        contentView = (TextView) findViewById(R.id.resolve_content);
        // A null or empty explanation hides the whole detail section rather than leaving a blank
        // text view.
        if (TextUtils.isEmpty(explanationText)) {
            detailView.setVisibility(View.GONE);
        } else {
            AppUtils.setFormulaText(contentView, explanationText);
        }
    }

    private void initVideoListener() {
        // Built only once, so a repeated loadData reuses the existing listener with the subjectId
        // it was first created with.
        if (videoListener == null)
            videoListener = new ViewCountWatchReport(subjectId, "question") {
                @Override
                public void onFullscreenChanged(boolean full) {
                    super.onFullscreenChanged(full);
                    // Fullscreen hides the title bar and the explanation; leaving fullscreen shows
                    // the title bar again, and the explanation when there is one.
                    if (full) {
                        findViewById(R.id.title_new_title).setVisibility(View.GONE);
                        // detailView is dereferenced here, so fullscreen changes must arrive only
                        // after loadData has assigned it.
                        detailView.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.title_new_title).setVisibility(View.VISIBLE);
                        detailView.setVisibility(TextUtils.isEmpty(explanationText) ? View.GONE : View.VISIBLE);
                    }

                }

                @Override
                public void onPlayback(MediaPlayer mediaPlayer) {
                    super.onPlayback(mediaPlayer);
                    // Every playback callback asks IntegralService for a grant under
                    // integralRule203.
                    IntegralService.getInstance().grantIntegral(IntegralService.integralRule203);
                }
            };
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("video");
        explanationText = intent.getStringExtra("explanation");
        subjectId = intent.getIntExtra("subject_id", 0);

    }

    @Override
    protected UniversalVideoView getVideoView() {
        // Null when no video URL was passed, because only the video branch of loadData assigns
        // videoView.
        return videoView;
    }

}
