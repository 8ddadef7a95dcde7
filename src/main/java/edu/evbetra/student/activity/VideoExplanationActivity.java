/*
 * Shows the video and written explanation of one homework question passed in under FORWARD_DATA,
 * together with the TASK_INFO it belongs to. Both parts depend on taskInfo.couldview(): when it
 * holds, the text is rendered as rich text and the video is loaded into a player; otherwise a
 * member prompt is shown instead. onStatusChanged marks the task as viewable, reports that back to
 * the caller and reruns both setup methods, so they have to cope with being called more than once.
 */
package edu.evbetra.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.util.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.controller.VideoPlayerController;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.homework.Question;

public class VideoExplanationActivity extends BaseActivity {

    private Question question;
    private TaskInfo taskInfo;

    private VideoPlayerController videoController;
    private com.universalvideoview.VideoHolder videoHolder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_explanation;
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new VideoExplanationBackClickListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(getString(R.string.question_video_answer));
    }

    @Override
    protected void initData() {
        final Intent intent = getIntent();
        question = (Question) intent.getSerializableExtra("FORWARD_DATA");
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
    }

    @Override
    protected void initViews() {
        super.initViews();

        setupVideo();
        showExplanation();
    }

    private void showExplanation() {
        TextView explanationText = (TextView) findViewById(R.id.explanation_text);

        // Without an explanation the whole scroll container is hidden, regardless of access.
        if (!TextUtils.isEmpty(question.explanation)) {
            findViewById(R.id.sv_container).setVisibility(View.VISIBLE);

            String explanation = question.explanation;
            if (taskInfo.couldview()) {
                CollectionUtils.setRichText(explanationText, explanation);
                findViewById(R.id.ll_no_member).setVisibility(View.GONE);
                explanationText.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_no_member).setVisibility(View.VISIBLE);
                explanationText.setVisibility(View.GONE);

                TextView explanationTypeText = (TextView) findViewById(R.id.tv_member);
                // Tasks that can be tried get the yellow free-trial label and others the red
                // member label; the negated couldtry flag is also passed to bindMemberClick.
                if (taskInfo.couldtry()) {
                    explanationTypeText.setText(R.string.free_try);
                    explanationTypeText.setTextColor(getResources().getColor(R.color.shape_color_yellow));
                } else {
                    explanationTypeText.setText(R.string.check_member);
                    explanationTypeText.setTextColor(getResources().getColor(R.color.class_line_chart_red));
                }

                bindMemberClick((int) taskInfo.subjectId, !taskInfo.couldtry(), findViewById(R.id.ll_member));
            }
        } else {
            findViewById(R.id.sv_container).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStatusChanged() {
        // 1:可以观看
        taskInfo.couldview = 1;
        // The launching intent is reused as result data, so the caller gets its own extras back
        // plus STATUS_CHANGED=true with RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("STATUS_CHANGED", true);
        setResult(Activity.RESULT_OK, intent);

        // Runs after couldview is set to 1, so both methods now take their viewable branches.
        showExplanation();
        setupVideo();

    }

    private void setupVideo() {
        // An empty video URL hides the video area before any controller work.
        if (TextUtils.isEmpty(question.videourl)) {
            findViewById(R.id.video_part).setVisibility(View.GONE);
        } else {

            final View backBtn = findViewById(R.id.homework_detail_float_back);
            // The floating back button may be absent from the layout, hence the null check.
            if (backBtn != null) {
                backBtn.setOnClickListener(new VideoFloatBackClickListener(this));
            }

            if (taskInfo.couldview()) {
                // Created once and reused, so a second setupVideo call from onStatusChanged does
                // not build another controller.
                if (videoController == null) {
                    videoController = new VideoExplanationPlayerController(this,
                            question.subjectId, "question", taskInfo.taskid);
                }
                if (!TextUtils.isEmpty(question.videourl)) {

                    videoController.a(question.videourl);
                    videoHolder = CollectionUtils.setupVideoPlayer(findViewById(R.id.video_part),  videoController,question.videourl);
                    // The holder reaches the controller only when setup returned one; otherwise
                    // getVideoView falls back to the base class.
                    if (videoHolder != null) {
                        videoController.a(videoHolder);
                    }

                } else {
                    ToastUtils.show(this, R.string.have_no_lesson_video);
                }


            } else {
                // Without view access the member tip is shown instead, using the same negated
                // couldtry flag as the explanation prompt.
                showMemberTip((int) taskInfo.subjectId, !taskInfo.couldtry());
            }
        }
    }

    @Override
    protected UniversalVideoView getVideoView() {
        return videoHolder != null ? videoHolder.videoView : super.getVideoView();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }
}
