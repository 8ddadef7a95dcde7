/*
 * Shows a paper's questions one per page in a swipeable pager, opening at the page index passed in
 * the launch intent. initData reads the intent, and initViews builds on the page index and
 * provider it sets: it creates the adapter, creates and activates the start fragment, deactivates
 * its neighbours and draws the type indicator. The inner adapter creates fragments on demand from
 * the provider's per-position data and caches them by weak reference, so the pager and this
 * activity's page callbacks reach the same instances. Each page change leaves the old fragment,
 * resets the shared answer tracker, enters the new fragment and relabels the indicator.
 */
package edu.evbetra.student.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.main.AppContext;
import edu.evbetra.main.model.QestionType;
import edu.evbetra.student.R;
import edu.evbetra.student.fragment.PaperQuestionFragment;
import edu.evbetra.student.util.AnswerSessionTracker;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.PaperQuestionProvider;
import edu.evbetra.student.view.CustomViewPager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PaperQuestionDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private CustomViewPager viewPager;
    private TextView indicatorView;
    private DetailPagerAdapter pagerAdapter;
    /**
     * The page on screen, replaced in onPageSelected. Holding it strongly here keeps its weak
     * cache entry in the adapter from being cleared.
     */
    private PaperQuestionFragment currentFragment;
    private PaperQuestionProvider provider;
    /**
     * Index of the page on screen. It starts as the "QUESTION_ID" extra, which is read as a page
     * index rather than an id, and follows each onPageSelected.
     */
    private int position;
    private long taskId;
    /**
     * Copied into every fragment's arguments; when the extra is absent it is true.
     */
    private boolean corrected;
    private QestionType questionType;
    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_homework_answer;
    }

    @Override
    protected void initViews() {
        super.initViews();

        indicatorView = (TextView) findViewById(R.id.tv_indicator);
        viewPager = (CustomViewPager) findViewById(R.id.vp_homework);
        // The adapter is attached before any fragment is requested. getItem later returns the
        // cached instance for the same position, so the fragment activated below is the one the
        // pager shows.
        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        currentFragment = pagerAdapter.getOrCreateFragment(position);
        // Reads the position field, so initData must already have set the start page.
        preloadNeighbors();
        currentFragment.activate();

        // The page-change listener is attached only after the start page is set, so the page
        // activated above is not left again through onPageSelected.
        viewPager.setCurrentItem(position);
        // Attached only after setCurrentItem, matching the comment above.
        viewPager.addOnPageChangeListener(this);
        updateIndicator(position);

        registerStatusReceiver();
    }

    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter("edu.evbetra.action.MEMBER_STATUS_CHANGE");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The current page is reactivated after every configuration change. Landscape then locks
        // paging and hides the indicator, and portrait restores both.
        currentFragment.activate();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewPager.setNoScroll(true);
            indicatorView.setVisibility(View.GONE);
        } else {
            viewPager.setNoScroll(false);
            indicatorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initTitleBar() {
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
    protected void initData() {
        Intent intent = getIntent();
        // Defaults to 0, the first page, when the extra is missing.
        position = intent.getIntExtra("QUESTION_ID", 0);
        taskId = intent.getLongExtra("taskid", 0L);
        provider = (PaperQuestionProvider) intent.getSerializableExtra("PROVIDER");
        corrected = intent.getBooleanExtra("CORRECTED", true);

        // Shared question-type table, used by updateIndicator to name every type other than
        // "choice".
        questionType = AppContext.getInstance().questionType;
        // Created here and driven by the lifecycle: it is paused in onPause, resumed in onResume,
        // reset on page change and released in onDestroy.
        tracker = new AnswerSessionTracker();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        // The old fragment is deactivated and told it is being left while the position field still
        // points at it. Only then do the fields move, so the new fragment's onPageEnter runs after
        // the indicator already shows its page.
        currentFragment.deactivate();
        tracker.reset();
        currentFragment.onPageLeave();
        this.position = position;
        currentFragment = pagerAdapter.getOrCreateFragment(position);

        updateIndicator(position);
        currentFragment.onPageEnter();
    }

    /**
     * Labels the page with its type name and its place in the whole paper. For position 2 in a
     * provider of 10 questions, the counter reads (3/10).
     */
    private void updateIndicator(int position) {
        String type = provider.getType(position);
        String typeName;
        Drawable drawable;
        if (type.equals("choice")) {
            typeName = getString(R.string.choice_question);
            drawable = getResources().getDrawable(R.drawable.ic_choice);
        } else {
            typeName = questionType.getName(type);
            drawable = getResources().getDrawable(R.drawable.ic_subject_other);
        }
        indicatorView.setText(String.format("%s(%d/%d)", typeName, position+1, provider.getCount()));
        // setCompoundDrawables draws nothing unless bounds are set. The icon is shrunk by 12 px in
        // each dimension from its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth() - 12,  drawable.getMinimumHeight() - 12);
        indicatorView.setCompoundDrawables(drawable, null, null, null);
        indicatorView.setCompoundDrawablePadding(10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 19898 with a true "AUTO_TRY" extra acts; every other result is
        // ignored.
        if (requestCode == 19898 && data != null && data.getBooleanExtra("AUTO_TRY", false)) {
            applyAutoTry(true);
        }
    }

    /**
     * Sets the flag on the current page, then refreshFragments sets it to true on every cached
     * fragment still alive. Both callers pass true.
     */
    private void applyAutoTry(boolean allow) {
        currentFragment.setAutoTry(allow);
        if (pagerAdapter != null) {
            pagerAdapter.refreshFragments();
        }
    }

    /**
     * While the pager is dragging or settling, the current page is deactivated and the pages on
     * either side are created and kept inactive. Once it is idle, portrait is requested and
     * currentFragment is activated. By then onPageSelected may already have swapped
     * currentFragment, so the newly selected page is the one activated.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            currentFragment.deactivate();
            preloadNeighbors();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            currentFragment.activate();
        }
    }

    /**
     * At the first page, position - 1 is -1, and at the last page, position + 1 equals the count.
     * getOrCreateFragment returns null for both, hence the null checks.
     */
    private void preloadNeighbors() {
        PaperQuestionFragment preFragment = pagerAdapter.getOrCreateFragment(position - 1);
        PaperQuestionFragment nextFragment = pagerAdapter.getOrCreateFragment(position + 1);
        if (preFragment != null) {
            preFragment.deactivate();
        }
        if (nextFragment != null) {
            nextFragment.deactivate();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only leaves full screen on the current page. Closing the activity
        // happens only in portrait.
        int orientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            if (currentFragment != null) {
                currentFragment.setFullScreen(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onAutoTry(Boolean allow) {
        if (allow) {
            applyAutoTry(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker is released, and the receiver is unregistered only if initViews got far
        // enough to register it.
        tracker.release();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        tracker.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.resume();
    }

    private AnswerSessionTracker tracker;
    public AnswerSessionTracker getTracker() {
        return tracker;
    }

    /**
     * Routes getItem through the weak cache, so fragments made early by initViews and
     * preloadNeighbors are the same ones the pager displays.
     */
    class DetailPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page index. Entries are never removed; an entry whose reference has been
         * cleared just causes a fresh fragment to be built.
         */
        Map<Integer, WeakReference<PaperQuestionFragment>> fragmentCache = new HashMap<>();

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getOrCreateFragment(position);
        }

        @Override
        public int getCount() {
            return provider.getCount();
        }

        /**
         * Skips cleared references. Each fragment's failure is logged on its own, so one exception
         * does not stop the rest.
         */
        public void refreshFragments() {
            for (WeakReference<PaperQuestionFragment> weakReference : fragmentCache.values()) {
                if (weakReference == null || weakReference.get() == null) continue;
                try {
                    weakReference.get().setAutoTry(true);
                } catch (Exception e) {
                    CollectionUtils.logError(e);
                }
            }
        }

        /**
         * Returns the cached live fragment, else a new one for an index inside the provider's
         * range, else null. With 5 questions, -1 and 5 give null and 4 gives a fragment.
         */
        public PaperQuestionFragment getOrCreateFragment(int position) {
            PaperQuestionFragment fragment = null;
            WeakReference<PaperQuestionFragment> ref = fragmentCache.get(position);
            if (ref != null && ref.get() != null) {
                fragment = ref.get();
            } else if (position >= 0 && position < provider.getCount()) {
                long questionId = provider.getQuestionId(position);
                String questionType = provider.getType(position);
                // Arguments carry the question's id, type and data from the provider, plus this
                // activity's task id and corrected flag.
                Bundle bundle = new Bundle();
                bundle.putLong("QUESTION_ID", questionId);
                bundle.putString("QUESTION_TYPE", questionType);
                bundle.putLong("taskid", taskId);
                bundle.putSerializable("FORWARD_DATA", provider.getQuestionData(position));
                bundle.putBoolean("CORRECTED", corrected);
                fragment = new PaperQuestionFragment();
                fragment.setArguments(bundle);
                fragmentCache.put(position, new WeakReference<>(fragment));
            }
            return fragment;
        }
    }

}
