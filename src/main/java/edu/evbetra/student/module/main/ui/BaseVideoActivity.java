/*
 * Adds video playback handling to an activity. loadData creates the MemberProxy, watches the
 * member LiveData when isVideoEnabled is true, and registers a lifecycle observer that resumes,
 * pauses and closes the view returned by getVideoView. Until the member can view, the bind methods
 * route clicks on the given views to the proxy's purchase dialog; onLoaded(true) removes those
 * listeners and calls onPlayerReady. playPosition carries the playback position across pause and
 * resume and through saved instance state, and back and rotation handling account for landscape
 * fullscreen.
 */
package edu.evbetra.student.module.main.ui;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.View;

import com.universalvideoview.UniversalVideoView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.api.MemberProxy;
import edu.evbetra.student.module.main.MemberManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base for screens with a video; subclasses opt in by overriding isVideoEnabled and getVideoView.
 */
public abstract class BaseVideoActivity extends BaseActivity {

    /**
     * This position is passed to seekTo on resume. It is written on pause and restored from saved
     * state.
     */
    protected int playPosition;

    /**
     * Set in loadData. The click lambdas read it when a click happens, so loadData must have run
     * before any bound view is tapped.
     */
    private MemberProxy presenter;

    /**
     * Unlike bindClickListeners, this binds only the views passed in and touches no back button. A
     * null or empty array binds nothing.
     */
    protected void bindViewClicks(final int cid, final boolean playMode, final View... views) {
        final List<View> allviews = new ArrayList<>();
        if (views != null && views.length != 0) {
            allviews.addAll(Arrays.asList(views));
        }
        for (View videoView : allviews) {
            videoView.setOnClickListener(
                    v -> presenter.showPurchaseDialog(cid, playMode));
        }
    }

    protected void bindClickListeners(int cid, boolean playMode, final View... views) {
        // When the layout has the video background image, it is bound along with the passed views.
        View realView = findViewById(R.id.video_image_bg);
        final List<View> allviews = new ArrayList<>();
        if (views != null) {
            allviews.addAll(Arrays.asList(views));
        }

        if (realView != null) {
            allviews.add(realView);
        }

        for (View videoView : allviews) {
            videoView.setOnClickListener(v -> presenter.showPurchaseDialog(cid, playMode));
        }

        // The floating back button goes through onBackPressed, so in landscape it leaves
        // fullscreen instead of closing the screen.
        View backBtnView = findViewById(R.id.homework_detail_float_back);
        if (backBtnView != null) {
            backBtnView.setOnClickListener((v) -> onBackPressed());
        }

    }

    protected UniversalVideoView getVideoView() {
        return null;
    }

    protected boolean isVideoEnabled() {
        return false;
    }

    /**
     * Only the video container and background image lose their purchase listeners here; any other
     * view bound earlier keeps its listener.
     */
    protected void clearVideoClicks() {
        View view = findViewById(R.id.fl_universal_video_container);
        if (view != null) {
            view.setOnClickListener(null);
        }
        View imageBgView = findViewById(R.id.video_image_bg);
        if (imageBgView != null) {
            imageBgView.setOnClickListener(null);
        }
    }

    protected void onPlayerReady() {

    }

    /**
     * With false this does nothing, so the purchase listeners stay in place.
     */
    protected void onLoaded(Boolean couldview) {
        if (couldview) {
            clearVideoClicks();
            onPlayerReady();
        }
    }

    @Override
    @CallSuper
    protected void loadData() {
        presenter = new MemberProxy(this);
        if (isVideoEnabled()) {
            // Observing with this activity as owner ties delivery to its lifecycle. For example,
            // couldview 1 gives onLoaded(true) and 0 gives onLoaded(false).
            MemberManager.getInstance().getMemberLiveData().observe(this, member -> {
                onLoaded(member.getCouldview() != 0);
            });
        }
        getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
            UniversalVideoView videoView = getVideoView();
            // getVideoView is asked on every event, so the video view may become available after
            // loadData.
            if (videoView == null) {
                return;
            }
            switch (event) {
                case ON_RESUME:
                    // Each resume seeks and then starts, so playback starts on its own. On the
                    // first resume playPosition is 0 unless it was restored or set by a subclass.
                    videoView.seekTo(playPosition);
                    videoView.start();
                    break;
                case ON_PAUSE:
                    // playPosition is updated only when isPlaying() is true, so the next ON_RESUME gets
                    // the last stored position.
                    if (videoView.isPlaying()) {
                        playPosition = videoView.getCurrentPosition();
                        videoView.pause();
                    }
                    break;
                case ON_DESTROY:
                    videoView.closePlayer();
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 是否是全屏
        int currentOrientation = getResources().getConfiguration().orientation;

        // In landscape the press never reaches super. It leaves fullscreen when there is a video
        // view and otherwise does nothing.
        if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
            UniversalVideoView universalVideoView = getVideoView();
            if (universalVideoView != null) {
                universalVideoView.setFullscreen(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @CallSuper
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title bar is hidden in landscape and shown in every other orientation. Layouts
        // without it are skipped.
        View titleLayout = findViewById(R.id.student_title_layout);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (titleLayout != null) {
                titleLayout.setVisibility(View.GONE);
            }
        } else {
            if (titleLayout != null) {
                titleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This key must match the one written in onSaveInstanceState. getInt gives 0 when the key
        // is absent.
        playPosition = savedInstanceState.getInt(
                "SEEK_POSITION_KEY");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SEEK_POSITION_KEY",
                playPosition);
    }
}
