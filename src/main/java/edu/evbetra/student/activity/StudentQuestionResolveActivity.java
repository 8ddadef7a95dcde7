/*
 * Shows the resolve screen for one question. readIntentExtras takes the video url, the explanation
 * HTML and the subject id from the launching intent. initVideoAndContent then either wires a
 * player to the url or hides the video area, and either renders the explanation or hides its
 * panel. The player controller is created lazily, and the bound view is exposed through the
 * getVideoView override.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.universalvideoview.UniversalVideoView;
import com.universalvideoview.VideoHolder;

import edu.evbetra.student.R;
import edu.evbetra.student.helper.VideoPlayerController;
import edu.evbetra.student.util.CollectionUtils;

/**
 * Shows the resolve of a question: the video part when a video url is given and the
 * explanation text when there is one.
 */
public class StudentQuestionResolveActivity extends VideoBaseActivity {

	private int subjectId;
	private String videoUrl;
	private String explanation;
	private TextView resolveContent;
	View detailView;
	UniversalVideoView videoView;
	boolean videoReady;
	private VideoPlayerController videoHelper;

	@Override
	protected int getLayoutResId() {
		return R.layout.student_activity_question_resolve;
	}

	@Override
	protected void readIntentExtras() {
		Intent intent = getIntent();
		videoUrl = intent.getStringExtra("video");
		explanation = intent.getStringExtra("explanation");
		// Defaults to 0 when the extra is absent. The controller takes this id when it is built,
		// so it must be read before ensureVideoHelper runs.
		subjectId = intent.getIntExtra("subject_id", 0);
	}

	@Override
	protected void initTitleViews() {
		findViewById(R.id.homework_detail_float_back).setOnClickListener(new View
				.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localFinish();
			}
		});
		((TextView) findViewById(R.id.student_title_content)).setText(R.string.question_resolve_text);
		findViewById(R.id.student_title_confirm).setVisibility(View.INVISIBLE);
	}

	private void ensureVideoHelper() {
		// Builds the controller on first use only; later calls reuse the same instance.
		if (videoHelper == null) {
			videoHelper = new VideoPlayerController(this, subjectId, "question");
		}
	}

	@Override
	protected void initVideoAndContent() {
		super.initVideoAndContent();
		// A null or empty url hides the whole video part. In that case videoView stays null, so
		// getVideoView returns null.
		if (!TextUtils.isEmpty(videoUrl)) {
			ensureVideoHelper();
			VideoHolder holder = CollectionUtils.setupVideoPlayer(findViewById(R.id.video_part), videoHelper, videoUrl);
			videoView = holder.videoView;
			videoHelper.bindPlayer(holder);
			videoHelper.setVideoUrl(videoUrl);
		} else {
			findViewById(R.id.video_part).setVisibility(View.GONE);
		}

		detailView = findViewById(R.id.question_resolve_detail);
		resolveContent = (TextView) findViewById(R.id.resolve_content);
		// A null or empty explanation hides the detail panel, and resolveContent is then never
		// filled.
		if (TextUtils.isEmpty(explanation)) {
			detailView.setVisibility(View.GONE);
		} else {
			showExplanation();
		}

	}

	@Override
	protected UniversalVideoView getVideoView() {
		return videoView;
	}

	private void showExplanation() {
		// The getter returns null for every img source, so no picture in the explanation is
		// fetched. The null third argument means no custom tag handler is used.
		Html.ImageGetter getter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				return null;
			}
		};
		Spanned spanned = Html.fromHtml(explanation, getter, null);
		resolveContent.setText(spanned);
	}

}
