/*
 * Shows a tabbed, swipeable page with one tab per subject. initViews builds the Subjects from
 * SubjectsBuilder, and loadData hands them to a SubjectPagerAdapter that supplies both the pages
 * and, through setupWithViewPager, the tab titles. The subjects field therefore has to be filled
 * before loadData runs.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.Subjects;
import edu.evbetra.student.module.knowledge.ui.adapter.SubjectPagerAdapter;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.utils.SubjectsBuilder;

/**
 * 课程分享页面
 */
public class LessonShareActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Subjects subjects;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_share;
    }

    @Override
    protected void initListeners() {
        // The title-bar back arrow behaves like the system back key.
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.student_title_content)).setText(R.string.default_desc_lesson);
    }

    @Override
    protected void loadData() {
        tabLayout = (TabLayout) findViewById(R.id.tl_subjects);
        viewPager = (ViewPager) findViewById(R.id.vp_lesson_share);
        SubjectPagerAdapter adapter = new SubjectPagerAdapter(getSupportFragmentManager());
        // The adapter decides the pages and tab labels from these subjects.
        adapter.updateSubjects(subjects);
        //Add all fragments to your viewPager
        viewPager.setAdapter(adapter);
        // Scrollable tabs keep a long subject list from being squeezed into the screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        //Then finaly link your viewpager to your tabLayout
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initViews() {
        // Built from the application context, so the list does not hold on to this activity.
        subjects = SubjectsBuilder.buildSubjects(getApplicationContext());
    }
}
