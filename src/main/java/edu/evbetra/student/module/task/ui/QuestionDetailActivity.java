/*
 * Shows the questions from a QuestionDetailProvider as swipeable pages, starting at the one whose
 * id came in the intent. The pager adapter builds one HomeworkQuestionFragment per position and
 * caches it weakly, so the activity reaches the same instance the pager shows. Only
 * currentFragment may auto-rotate: dragging disables rotation on it and its neighbours, and
 * returning to idle locks portrait and enables it again. A page change pauses the old page's video
 * and resets the shared VoicePlayer. In landscape, swiping is blocked, the indicator is hidden and
 * back leaves fullscreen instead of closing.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.ui.BaseVideoActivity;
import edu.evbetra.student.utils.QuestionDetailProvider;
import edu.evbetra.student.utils.VoicePlayer;
import edu.evbetra.library.view.CustomViewPager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 习题详情页面
 * <p>
 * 该页面以ViewPager的形式显示QuestionDetailProvider中的习题，可以左右滑动切换
 */
public class QuestionDetailActivity extends BaseVideoActivity
        implements ViewPager.OnPageChangeListener {

    private QuestionDetailProvider provider;
    private long taskId;
    private QuestionType questionType;
    private CustomViewPager viewPager;
    private QuestionPagerAdapter pageAdapter;
    /**
     * Pager index of currentFragment, first taken from provider.indexOfId.
     */
    private int currentPosition;
    private HomeworkQuestionFragment currentFragment;
    private VoicePlayer voicePlayer;
    private TextView indicatorView;
    /**
     * Passed to every page as CORRECTED; true when the intent lacks the extra.
     */
    private boolean corrected;

    /**
     * Shows the 1-based position, the total and a type label; position 2 of 10 with type choice
     * reads 3/10 followed by the choice_question text, while other types are named through
     * questionType.
     */
    private void updateIndicator(final int position) {
        String type = this.provider.getType(position);
        String typeString;
        if (type.equals("choice")) {
            typeString = getString(R.string.choice_question);
        } else {
            typeString = this.questionType.getName(type);
        }
        this.indicatorView.setText(String.format("%d/%d %s",
                (position + 1), this.provider.getCount(), typeString));
    }

    /**
     * Only turns off auto rotation on the pages either side of currentPosition, creating them
     * through getFragment if uncached; at the first or last page the missing neighbour comes back
     * null and is skipped.
     */
    private void preloadAdjacentFragments() {
        HomeworkQuestionFragment last = pageAdapter.getFragment(currentPosition - 1);
        HomeworkQuestionFragment next = pageAdapter.getFragment(currentPosition + 1);

        if (last != null) {
            last.disableAutoRotation();
        }
        if (next != null) {
            next.disableAutoRotation();
        }
    }

    /**
     * QuestionDetailActivity对应的页面适配器
     */
    class QuestionPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references let fragments the pager has dropped be collected; a cleared entry is
         * rebuilt on the next request.
         */
        Map<Integer, WeakReference<HomeworkQuestionFragment>> fragmentCache;

        public QuestionPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentCache = new HashMap<>();
        }

        /**
         * Returns the cached fragment or builds one whose arguments carry the question id, type,
         * task id, question and corrected flag; an out-of-range position returns null only when
         * nothing is cached for it.
         */
        public HomeworkQuestionFragment getFragment(int position) {
            HomeworkQuestionFragment fragment;

            WeakReference<HomeworkQuestionFragment> weakRef = fragmentCache.get(position);
            if (weakRef != null && weakRef.get() != null) {
                fragment = weakRef.get();
            } else {
                if (position < 0 || position >= provider.getCount()) {
                    return null;
                }

                long id = provider.getId(position);
                String type = provider.getType(position);
                Bundle bundle = new Bundle();
                bundle.putLong("QUESTION_ID", id);
                bundle.putString("QUESTION_TYPE", type);
                bundle.putLong("taskid", taskId);
                bundle.putSerializable("FORWARD_DATA", provider.getQuestion(position));
                bundle.putBoolean("CORRECTED", corrected);

                fragment = new HomeworkQuestionFragment();
                fragment.setArguments(bundle);
                fragmentCache.put(position, new WeakReference<>(fragment));
            }

            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Going through getFragment puts the pager's own instance in the cache, which is the
            // one the activity later controls.
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return provider.getCount();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homework_answer;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).
                setOnClickListener(view -> finish());
        findViewById(R.id.student_title_confirm).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.student_title_content)).
                setText(R.string.see_question);
    }

    @Override
    protected void loadData() {
        super.loadData();
        indicatorView = (TextView) findViewById(R.id.tv_indicator);
        viewPager = (CustomViewPager) findViewById(R.id.vp_homework);

        pageAdapter = new QuestionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);

        // Taken through the cache, so it is the same instance the pager will show at
        // currentPosition.
        currentFragment = pageAdapter.getFragment(currentPosition);
        preloadAdjacentFragments();
        currentFragment.enableAutoRotation();
        viewPager.setCurrentItem(currentPosition);
        // Attached after the start page is set, so onPageSelected does not take rotation away
        // from the page enabled above.
        viewPager.addOnPageChangeListener(this);
        updateIndicator(currentPosition);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        long id = intent.getLongExtra("QUESTION_ID", 0);
        this.taskId = intent.getLongExtra("taskid", 0);
        provider = (QuestionDetailProvider) intent.getSerializableExtra("PROVIDER");
        currentPosition = provider.indexOfId(id);

        corrected = intent.getBooleanExtra("CORRECTED", true);
        questionType = AppState.getLoginResponse().questionType;

        voicePlayer = new VoicePlayer();
    }

    public VoicePlayer getVoicePlayer() {
        return voicePlayer;
    }

    @Override
    public void onBackPressed() {
        // Landscape is treated as fullscreen video.
        boolean fullscreen = Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
        if (fullscreen) {
            if (currentFragment != null) {
                currentFragment.setFullscreen(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // idle: lock portrait and let the current page rotate again
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // An idle pager means the swipe has ended, and currentFragment then refers to the page
            // left on screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            currentFragment.enableAutoRotation();
        } else {
            // 禁用自动旋转
            currentFragment.disableAutoRotation();
            preloadAdjacentFragments();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The old page loses rotation, voice and video before currentFragment is replaced, since
        // after the assignment only the new page can be reached.
        currentFragment.disableAutoRotation();
        voicePlayer.reset();
        currentFragment.pauseVideo();
        currentPosition = position;
        currentFragment = pageAdapter.getFragment(position);
        updateIndicator(position);
        currentFragment.resumeVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 屏幕方向变化
        super.onConfigurationChanged(newConfig);
        currentFragment.enableAutoRotation();

        // Blocking swipes in landscape keeps a sideways drag on the fullscreen page; the indicator
        // comes back in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape
            viewPager.setNoScroll(true);
            indicatorView.setVisibility(View.GONE);
        } else {
            // portrait
            viewPager.setNoScroll(false);
            indicatorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is shared by all pages through getVoicePlayer and follows the activity
        // lifecycle here and in onPause and onResume.
        voicePlayer.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        voicePlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        voicePlayer.resume();
    }
}
