/*
 * Shows a question's video explanation and its text explanation, both gated by membership.
 * initViews reads the question and task from the intent. loadData and onPlayerReady both call
 * setupVideo and showExplanation, in opposite orders, so both methods must handle running more
 * than once. Members get the player and the formatted text; others see a trial or membership
 * prompt. The player listener reports views and grants points on playback.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseVideoActivity;
import edu.evbetra.student.module.main.video.ViewCountWatchReport;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.IntegralService;

public class VideoExplanationActivity extends BaseVideoActivity {

    private Question question;

    private TaskInfo taskInfo;

    /**
     * Null until setupVideo creates a holder; getVideoView falls back to the base class meanwhile.
     */
    private com.universalvideoview.VideoHolder videoHolder;

    /**
     * Created on the first setupVideo call that reaches the member branch, then reused by later
     * calls.
     */
    private ViewCountWatchReport videoListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_explanation;
    }

    @Override
    protected void initListeners() {

        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses onBackPressed rather than finish, so the base class's back handling still
                // applies.
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.student_title_content)).setText(getString(R.string.question_video_answer));

    }

    @Override
    protected void loadData() {
        super.loadData();
        setupVideo();
        showExplanation();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        question = (Question) intent.getSerializableExtra("FORWARD_DATA");
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");

    }

    @Override
    protected UniversalVideoView getVideoView() {
        return videoHolder != null ? videoHolder.videoView : super.getVideoView();
    }

    @Override
    protected void onPlayerReady() {

        Intent intent = getIntent();
        // Sets STATUS_CHANGED on this screen's intent and returns it with RESULT_OK, so the caller
        // sees that status changed; then both sections are redrawn.
        intent.putExtra("STATUS_CHANGED", true);
        setResult(RESULT_OK, intent);

        showExplanation();
        setupVideo();
    }

    @Override
    protected boolean isVideoEnabled() {
        return true;
    }

    private void showExplanation() {
        TextView tvExplanation = (TextView) findViewById(R.id.explanation_text);
        // An empty explanation hides the whole text container.
        if (!TextUtils.isEmpty(question.explanation)) {
            findViewById(R.id.sv_container).setVisibility(View.VISIBLE);
            String explanation = question.explanation;
            // Only users for whom canView returns true see the formula-rendered text; others get
            // the membership panel.
            if (MemberManager.getInstance().canView()) {
                AppUtils.setFormulaText(tvExplanation, explanation);
                findViewById(R.id.ll_no_member).setVisibility(View.GONE);
                tvExplanation.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_no_member).setVisibility(View.VISIBLE);
                tvExplanation.setVisibility(View.GONE);

                TextView member = (TextView) findViewById(R.id.tv_member);

                // Retail subjects hide the membership button entirely.
                if (SubjectManager.getInstance().isRetailSubject(taskInfo.subjectId)) {
                    member.setVisibility(View.GONE);
                } else {
                    // A trial shows the free-try label in yellow; otherwise the check-membership
                    // label is shown in red.
                    if (MemberManager.getInstance().canTry()) {
                        member.setText(R.string.free_try);
                        member.setTextColor(getResources().getColor(R.color.shape_color_yellow));
                    } else {
                        member.setText(R.string.check_member);
                        member.setTextColor(getResources().getColor(R.color.class_line_chart_red));
                    }
                }

                // The second argument is true only when no trial is available.
                bindViewClicks((int) taskInfo.subjectId, MemberManager.getInstance().canTry() ? false : true, findViewById(R.id.ll_member));
            }
        } else {
            findViewById(R.id.sv_container).setVisibility(View.GONE);
        }

    }

    private void setupVideo() {
        // With no video URL the video part is hidden and no listener or holder is created.
        if (TextUtils.isEmpty(question.videourl)) {
            findViewById(R.id.video_part).setVisibility(View.GONE);
        } else {


            View backButton = findViewById(R.id.homework_detail_float_back);
            // The float back button may be absent from the layout, so it is null-checked before
            // wiring.
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }

            if (MemberManager.getInstance().canView()) {
                if (videoListener == null) {
                    // Built with the question's subject id, the fixed "question" type and the task
                    // id.
                    videoListener = new ViewCountWatchReport(question.subjectId, "question", taskInfo.taskid) {
                        @Override
                        public void onStart(MediaPlayer mp) {
                            super.onStart(mp);
                        }

                        @Override
                        public void onFullscreenChanged(boolean isFullscreen) {
                            super.onFullscreenChanged(isFullscreen);
                            // Hides the no_video view in fullscreen and shows it again on exit.
                            VideoExplanationActivity.this.findViewById(R.id.no_video).setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
                        }

                        @Override
                        public void onPlayback(MediaPlayer mp) {
                            super.onPlayback(mp);

                            // Points are granted under integralRule203 after the base handling in
                            // onPlayback.
                            IntegralService.getInstance().grantIntegral(IntegralService.integralRule203);

                        }
                    };
                }

                if (!TextUtils.isEmpty(question.videourl)) {

                    videoListener.addTarget(question.videourl);

                    // This overload takes no subject id; a null holder leaves the listener without
                    // one, and getVideoView uses the base fallback.
                    videoHolder = AppUtils.createVideoHolder(findViewById(R.id.video_part), videoListener, question.videourl);
                    if (videoHolder != null) {
                        videoListener.setVideoHolder(videoHolder);
                    }
                } else {
                    ToastUtils.showToast(this, R.string.have_no_lesson_video);
                }
            } else {
                // Users without view rights get click handling that depends on whether a trial is
                // available.
                bindClickListeners((int) taskInfo.subjectId, MemberManager.getInstance().canTry() ? false : true);
            }
        }
    }
}
