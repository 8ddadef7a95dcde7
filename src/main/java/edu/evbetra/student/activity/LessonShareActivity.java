/*
 * Shows the lesson-share screen as scrollable tabs over a view pager. initData loads the subjects
 * through SubjectHelper. initViews gives that value to the pager adapter and links the tabs to the
 * pager. initListeners sets the page title and makes the back image close the screen.
 */
package edu.evbetra.student.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.a.LessonSharePagerAdapter;
import edu.evbetra.student.d.SubjectHelper;
import edu.evbetra.student.model.lessonshare.Subjects;

public class LessonShareActivity extends BaseActivity2 {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Set by initData. initViews passes the adapter whatever this holds at that moment, so
     * initData has to have run first for the tabs to get any subjects.
     */
    private Subjects subjects;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_share;
    }

    @Override
    protected void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tl_subjects);
        viewPager = (ViewPager) findViewById(R.id.vp_lesson_share);

        LessonSharePagerAdapter pagerAdapter = new LessonSharePagerAdapter(getSupportFragmentManager());
        pagerAdapter.setSubjects(subjects);
        viewPager.setAdapter(pagerAdapter);

        // Scrollable mode lets tabs keep their own width and scroll sideways instead of squeezing
        // to fit the bar.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTV = (TextView) findViewById(R.id.student_title_content);
        titleTV.setText(R.string.default_desc_lesson);
    }

    @Override
    protected void initData() {
        subjects = SubjectHelper.getSubjects(getApplicationContext());
    }
}
