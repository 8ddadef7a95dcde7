/*
 * Shows a paper's questions one per page in a ViewPager, each a HomeworkQuestionFragment built
 * from the provider passed in the intent. Only the current page's fragment may auto-rotate; its
 * neighbours are disabled, scrolling forces portrait, and landscape locks paging and hides the
 * indicator. One VoicePlayer is shared by all pages, follows the activity's pause, resume and
 * destroy, and is reset on each page change. initViews must read the intent before loadData builds
 * the adapter.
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
import edu.evbetra.student.module.main.entity.Member;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.ui.BaseVideoActivity;
import edu.evbetra.student.module.task.ui.adapter.HomeworkQuestionFragment;
import edu.evbetra.student.utils.PaperQuestionDetailProviderImpl;
import edu.evbetra.student.utils.VoicePlayer;
import edu.evbetra.library.view.CustomViewPager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PaperQuestionDetailActivity extends BaseVideoActivity implements ViewPager.OnPageChangeListener {
    private TextView indicatorView;
    private CustomViewPager viewPager;
    /**
     * Kept in step with currentPosition by onPageSelected, and assumed non-null by the rotation
     * and configuration handlers.
     */
    private HomeworkQuestionFragment currentFragment;
    private PaperQuestionDetailProviderImpl provider;
    private int currentPosition;

    private QuestionPagerAdapter adapter;
    /**
     * 作业的id
     */
    private long taskId;
    /**
     * 保存题目类型的字符串
     */
    private QuestionType questionType;

    private VoicePlayer voicePlayer;

    /**
     * Defaults to true when the intent lacks "CORRECTED", and is passed to every page fragment.
     */
    private boolean corrected;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homework_answer;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.student_title_confirm).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.see_question);
    }

    @Override
    protected void loadData() {
        super.loadData();
        indicatorView = (TextView) findViewById(R.id.tv_indicator);
        viewPager = (CustomViewPager) findViewById(R.id.vp_homework);

        adapter = new QuestionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // The fragment is fetched from the adapter's cache before the pager asks for it. getItem
        // then returns this same instance while its weak reference is alive.
        currentFragment = adapter.getFragmentAt(currentPosition);
        notifyAdjacentFragments();
        currentFragment.enableAutoRotation();
        viewPager.setCurrentItem(currentPosition);
        // Attached after the start page is set, so onPageSelected does not take rotation away
        // from the page enabled above.
        viewPager.addOnPageChangeListener(this);
        updateIndicator(currentPosition);
        // Observed with the activity's lifecycle; a couldview of 0 maps to false and any other
        // value to true.
        MemberManager.getInstance().getMemberLiveData().observe(this, (Member member) ->{
            onLoaded(member.getCouldview() == 0 ? false : true);
        });

    }

    /**
     * "choice" uses a string resource; other types are named through the login's QuestionType.
     * Position 2 of 10 shows "3/10" followed by the type name.
     */
    private void updateIndicator(int position) {
        String currentQuestionType = provider.getType(position);
        if (currentQuestionType.equals("choice")) {
            currentQuestionType = getString(R.string.choice_question);
        } else {
            currentQuestionType = questionType.getName(currentQuestionType);
        }
        indicatorView.setText(String.format("%d/%d %s", position + 1, provider.getCount(), currentQuestionType));
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // The "QUESTION_ID" extra is used as the starting page index, narrowed from long to int.
        currentPosition = (int) intent.getLongExtra("QUESTION_ID", 0);
        taskId = intent.getLongExtra("taskid", 0);
        provider = (PaperQuestionDetailProviderImpl) intent.getSerializableExtra("PROVIDER");
        corrected = intent.getBooleanExtra("CORRECTED", true);
        questionType = AppState.getLoginResponse().questionType;
        voicePlayer = new VoicePlayer();
    }

    public VoicePlayer getVoicePlayer() {
        return voicePlayer;
    }

    @Override
    public void onBackPressed() {
        // In landscape, back leaves fullscreen on the current page instead of closing the
        // activity.
        int orientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            if (currentFragment != null) {
                currentFragment.setFullscreen(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Neighbours outside the range come back null, as position −1 does at the first page.
     * Neighbours not yet cached are created by getFragmentAt.
     */
    private void notifyAdjacentFragments() {
        HomeworkQuestionFragment prev = adapter.getFragmentAt(currentPosition - 1);
        HomeworkQuestionFragment next = adapter.getFragmentAt(currentPosition + 1);

        if (prev != null) prev.disableAutoRotation();
        if (next != null) next.disableAutoRotation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-enables rotation on the current page after any configuration change, before paging
        // and the indicator are set for the new orientation.
        currentFragment.enableAutoRotation();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewPager.setNoScroll(true);
            indicatorView.setVisibility(View.GONE);
        } else {
            viewPager.setNoScroll(false);
            indicatorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        voicePlayer.stop();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // While dragging or settling, the current page and its neighbours cannot rotate. When
        // idle, the screen is forced to portrait and the current page, by then the newly selected
        // one, may rotate again.
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            currentFragment.disableAutoRotation();
            notifyAdjacentFragments();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            currentFragment.enableAutoRotation();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The old page loses rotation, and its voice and video stop before the new page becomes
        // current and resumes its video.
        currentFragment.disableAutoRotation();
        voicePlayer.reset();
        currentFragment.pauseVideo();

        currentPosition = position;
        currentFragment = adapter.getFragmentAt(position);

        updateIndicator(position);
        currentFragment.resumeVideo();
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

    /**
     * getItem delegates to the weak-reference cache, so the pager and the activity use the same
     * fragment instances. A collected fragment is rebuilt with fresh arguments.
     */
    class QuestionPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<HomeworkQuestionFragment>> fragmentCache = new HashMap<>();

        public QuestionPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public HomeworkQuestionFragment getFragmentAt(int position) {
            HomeworkQuestionFragment fragment = null;
            WeakReference<HomeworkQuestionFragment> weakReference = fragmentCache.get(position);

            if (weakReference != null && weakReference.get() != null) {
                fragment = weakReference.get();
            } else {
                // Positions outside the provider's range return null.
                if (position >= 0 && position < provider.getCount()) {
                    long questionId = provider.getId(position);
                    String questionType = provider.getType(position);
                    Bundle arguments = new Bundle();
                    arguments.putLong("QUESTION_ID", questionId);
                    arguments.putString("QUESTION_TYPE", questionType);
                    arguments.putLong("taskid", taskId);
                    arguments.putSerializable("FORWARD_DATA", provider.getPaperQuestion(position));
                    arguments.putBoolean("CORRECTED", corrected);
                    fragment = new HomeworkQuestionFragment();
                    fragment.setArguments(arguments);
                    fragmentCache.put(position, new WeakReference<>(fragment));
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return provider.getCount();
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentAt(position);
        }
    }
}
