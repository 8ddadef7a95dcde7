/*
 * Pages through a homework's questions in a swipeable pager, opening at the question whose id
 * arrives in the launch intent. initData looks that id up in the provider to find the start page.
 * initViews then builds the adapter, creates and activates the start fragment, keeps its
 * neighbours inactive, and labels it with its type and its rank within that type. The inner
 * adapter builds fragments from the provider's per-position data and keeps them in a weak cache,
 * so the pager and the page and lifecycle callbacks work on the same instances. A shared answer
 * tracker is reset on each page change and paused, resumed and released with the activity.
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
import edu.evbetra.student.fragment.QuestionFragment;
import edu.evbetra.student.util.AnswerSessionTracker;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.QuestionProvider;
import edu.evbetra.student.view.CustomViewPager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class QuestionDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private CustomViewPager viewPager;
    private TextView indicatorView;
    private QuestionPagerAdapter pagerAdapter;
    /**
     * The page on screen. Holding it strongly keeps its weak cache entry alive, and onPageSelected
     * swaps it for the new page.
     */
    private QuestionFragment currentFragment;
    private QuestionProvider provider;
    /**
     * Page index derived from the question id in initData, then kept in step by onPageSelected.
     */
    private int position;
    private long taskId;
    /**
     * Forwarded into every fragment's arguments; it is true when the extra is absent.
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
        // The adapter is set before the start fragment is created. When the pager later asks
        // getItem for that index, it receives this cached instance, so activating it here affects
        // the page actually shown.
        pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        //预加载页面
        currentFragment = pagerAdapter.getOrCreateFragment(position);
        // Works from the position field, which initData must already have set.
        preloadNeighbors();
        currentFragment.activate();

        // The listener is attached only after the start page is set, so the page activated above
        // is not left again through onPageSelected.
        viewPager.setCurrentItem(position);
        // Added after setCurrentItem, as the comment above explains.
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

        // Undone by unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change reactivates the current page. Landscape also disables paging
        // and hides the indicator, and portrait turns both back on.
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
        // The launch intent carries a question id here, not a page index; 0 is used when it is
        // missing.
        long id = intent.getLongExtra("QUESTION_ID", 0);
        taskId = intent.getLongExtra("taskid", 0L);
        provider = (QuestionProvider) intent.getSerializableExtra("PROVIDER");
        // Converts the id into the page index that the pager and the neighbour preloading use.
        position = provider.indexOf(id);
        corrected = intent.getBooleanExtra("CORRECTED", true);

        // App-wide type table, used by updateIndicator to name types other than "choice".
        questionType = AppContext.getInstance().questionType;
        // The tracker's lifecycle hooks (pause, resume, reset on page change, release) are all in
        // this activity.
        tracker = new AnswerSessionTracker();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        // The outgoing fragment is deactivated and told it is being left before the position field
        // and currentFragment move. The incoming page's onPageEnter therefore runs after its
        // indicator is drawn.
        currentFragment.deactivate();
        tracker.reset();
        currentFragment.onPageLeave();
        this.position = position;
        currentFragment = pagerAdapter.getOrCreateFragment(position);

        updateIndicator(position);
        currentFragment.onPageEnter();
    }

    /**
     * Counts within the question's own type rather than across the homework. If getIndexInType
     * returns 2 and getTypeCount returns 4, the label ends in (3/4).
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
        indicatorView.setText(String.format("%s(%d/%d)", typeName, provider.getIndexInType(position) + 1, provider.getTypeCount(type)));
        // Bounds are required for setCompoundDrawables to draw the icon, which is shrunk here by
        // 12 px per dimension.
        drawable.setBounds(0, 0, drawable.getMinimumWidth() - 12,  drawable.getMinimumHeight() - 12);
        indicatorView.setCompoundDrawables(drawable, null, null, null);
        indicatorView.setCompoundDrawablePadding(10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 19898 when the result carries "AUTO_TRY" as true.
        if (requestCode == 19898 && data != null && data.getBooleanExtra("AUTO_TRY", false)) {
            applyAutoTry(true);
        }
    }

    /**
     * Sets the flag on the current page first; the adapter then sets true on every live cached
     * fragment. Each caller passes true.
     */
    private void applyAutoTry(boolean allow) {
        currentFragment.setAutoTry(allow);
        if (pagerAdapter != null) {
            pagerAdapter.refreshFragments();
        }
    }

    /**
     * During a drag or settle, the current page is deactivated and its neighbours are created but
     * kept inactive. When the pager goes idle, portrait is requested and whichever fragment
     * onPageSelected left in currentFragment is activated.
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
     * At either end of the list one neighbour index is out of range, and getOrCreateFragment
     * returns null for it.
     */
    private void preloadNeighbors() {
        QuestionFragment preFragment = pagerAdapter.getOrCreateFragment(position - 1);
        QuestionFragment nextFragment = pagerAdapter.getOrCreateFragment(position + 1);
        if (preFragment != null) {
            preFragment.deactivate();
        }
        if (nextFragment != null) {
            nextFragment.deactivate();
        }
    }

    @Override
    public void onBackPressed() {
        // Back in landscape only exits full screen; the activity finishes only from portrait.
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
        // Ignores false; true spreads auto-try to every cached page.
        if (allow) {
            applyAutoTry(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only when it was registered.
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
     * getItem goes through the same weak cache as the activity, so the pager never builds a second
     * fragment for a page whose cached fragment is still alive.
     */
    class QuestionPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page index and never pruned. A cleared reference simply leads to a rebuild on
         * the next request.
         */
        Map<Integer, WeakReference<QuestionFragment>> fragmentCache = new HashMap<>();

        public QuestionPagerAdapter(FragmentManager fm) {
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
         * Skips fragments that have been collected and logs each exception separately, so one
         * failing page does not block the rest.
         */
        public void refreshFragments() {
            for (WeakReference<QuestionFragment> weakReference : fragmentCache.values()) {
                if (weakReference == null || weakReference.get() == null) continue;
                try {
                    weakReference.get().setAutoTry(true);
                } catch (Exception e) {
                    CollectionUtils.logError(e);
                }
            }
        }

        /**
         * Returns the live cached fragment, or builds one when 0 <= position < count, or returns
         * null otherwise. With 3 questions, 3 returns null.
         */
        public QuestionFragment getOrCreateFragment(int position) {
            QuestionFragment fragment = null;
            WeakReference<QuestionFragment> ref = fragmentCache.get(position);
            if (ref != null && ref.get() != null) {
                fragment = ref.get();
            } else if (position >= 0 && position < provider.getCount()) {
                long questionId = provider.getQuestionId(position);
                String questionType = provider.getType(position);
                // Each fragment receives its question's id, type and data from the provider,
                // together with the task id and corrected flag.
                Bundle bundle = new Bundle();
                bundle.putLong("QUESTION_ID", questionId);
                bundle.putString("QUESTION_TYPE", questionType);
                bundle.putLong("taskid", taskId);
                bundle.putSerializable("FORWARD_DATA", provider.getQuestionData(position));
                bundle.putBoolean("CORRECTED", corrected);
                fragment = new QuestionFragment();
                fragment.setArguments(bundle);
                fragmentCache.put(position, new WeakReference<>(fragment));
            }
            return fragment;
        }
    }

}
