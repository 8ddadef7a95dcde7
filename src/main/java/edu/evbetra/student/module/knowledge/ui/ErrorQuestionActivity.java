/*
 * Hosts two pages of wrong questions behind a pair of tab labels: uncorrected at pager position 0
 * and corrected at position 1. Tab taps move the ViewPager, and page swipes arrive through
 * onPageSelected. Both paths go through switchTab, which keeps the highlighted tab matched to the
 * visible page. The adapter's pages are reloaded each time the observed member data reports a
 * non-zero couldview value.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.ui.adapter.LessonPagerAdapter;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.ui.BaseActivity;

public class ErrorQuestionActivity extends BaseActivity implements ViewPager.OnPageChangeListener {


    private RelativeLayout titleLayout;
    private TextView uncorrectedTab;
    private TextView correctedTab;
    private ImageView backImage;
    private ViewPager viewPager;

    /**
     * Marks front as the active tab and gives it a high elevation so it draws above back, then
     * clears both of those on the other tab.
     */
    private void switchTab(View front, View back) {
        ViewCompat.setElevation(front, 100);
        ViewCompat.setElevation(back, 0);
        ViewCompat.setActivated(front, true);
        ViewCompat.setActivated(back, false);
    }

    private void bindTabClicks() {
        uncorrectedTab.setOnClickListener(v -> {
            // A tap on the tab that is already active does nothing. Otherwise, setCurrentItem also
            // fires onPageSelected, which repeats the same switchTab call with no further effect.
            if (!uncorrectedTab.isActivated()) {
                switchTab(uncorrectedTab, correctedTab);
                viewPager.setCurrentItem(0);
            }
        });
        correctedTab.setOnClickListener(v -> {
            if (!correctedTab.isActivated()) {
                switchTab(correctedTab, uncorrectedTab);
                viewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_error_question;
    }

    @Override
    protected void initListeners() {

    }

    private LessonPagerAdapter pagerAdapter;

    @Override
    protected void loadData() {
        titleLayout = (RelativeLayout) findViewById(R.id.student_title_layout);
        uncorrectedTab = (TextView) findViewById(R.id.tv_uncorrected);
        correctedTab = (TextView) findViewById(R.id.tv_corrected);
        backImage = (ImageView) findViewById(R.id.student_title_back_img);
        viewPager = (ViewPager) findViewById(R.id.vp_question);


        backImage.setOnClickListener(v -> finish());
        bindTabClicks();
        // Starts with the uncorrected tab active, to match the pager's first page.
        switchTab(uncorrectedTab, correctedTab);

        pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // Observed with this activity as owner, so updates stop when it is destroyed. A zero
        // couldview leaves the pages as they are.
        MemberManager.getInstance().getMemberLiveData().observe(this, member -> {
            if (member.getCouldview() != 0) {
                refreshPages();
            }
        });
    }

    @Override
    protected void initViews() {

    }


    /**
     * Public and guarded, because a call can arrive before loadData has created the adapter.
     */
    public void refreshPages(){
        if (pagerAdapter != null){
            pagerAdapter.refreshPages();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is treated as the corrected tab.
        if (position == 0) {
            switchTab(uncorrectedTab, correctedTab);
        } else {
            switchTab(correctedTab, uncorrectedTab);
        }
    }
}
