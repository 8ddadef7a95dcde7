/*
 * Hosts two tabs of one subject's wrong questions: those still waiting to be corrected and those
 * already revised, each shown by a SubErrorFragment. initData reads the subject and both question
 * lists from the Intent and builds the tab titles and the per-tab argument values. initViews then
 * creates one fragment per title, binds them to a ViewPager with a TabLayout, and registers a
 * receiver for the member status change action. onMemberStatusChanged refreshes every fragment
 * when given true. The AnswerSessionTracker is created on demand, stopped on pause and released on
 * destroy, when the receiver is also unregistered.
 */
package edu.evbetra.student.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.util.AnswerSessionTracker;

import java.util.ArrayList;
import java.util.List;

public class StuOneSubErrorActivity extends BaseActivity2 {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<String> tabTitles;
    private List<Fragment> fragments;
    private List<String> argValues;
    private ErrorPagerAdapter pagerAdapter;
    private String targetList;
    private String  subjectName;
    private String correctList;
    private int subjectId;
    Button correctButton;
    private BroadcastReceiver statusReceiver;


    /**
     * Created on the first getHelper call. onPause and onDestroy leave it alone while it is still
     * null.
     */
    private AnswerSessionTracker helper;

    public AnswerSessionTracker getHelper() {
        if (helper == null) {
            helper = new AnswerSessionTracker();
        }
        return helper;
    }




    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_sub_error_activity;
    }

    @Override
    protected void initData() {
        // A missing extra yields subject id 0 and null strings.
        subjectId=getIntent().getIntExtra("subject_id",0);
        targetList = getIntent().getStringExtra("targetlist");
        subjectName =getIntent().getStringExtra("subject_name");
        correctList=getIntent().getStringExtra("correct_list");
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.wait_for_positive));
        tabTitles.add(getString(R.string.already_revised));
        fragments=new ArrayList<>();
        argValues=new ArrayList<>();
        // Indexes match tabTitles: index 0 carries the pending list and index 1 the corrected
        // list, so addFragments can pick both by the same index.
        argValues.add(targetList);
        argValues.add(correctList);

    }

    @Override
    protected void initViews() {
        correctButton = (Button) findViewById(R.id.correct_button);
        tabLayout = (TabLayout) findViewById(R.id.tl_main_class_studentlist_title);
        viewPager = (ViewPager) findViewById(R.id.vp_main_class_studentlist_content);
        // The adapter keeps this same fragments list, so the fragments added just below appear
        // once it is notified.
        pagerAdapter = new ErrorPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        addFragments();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // With only two tabs, a limit of 2 keeps both fragments alive, so neither is torn down
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
        registerStatusReceiver();
    }

    private void registerStatusReceiver() {
        IntentFilter statusFilter = new IntentFilter("edu.evbetra.action.MEMBER_STATUS_CHANGE");
        statusReceiver = new MemberStatusReceiver(this);
        registerReceiver(statusReceiver, statusFilter);
    }
    private void onMemberStatusChanged(Boolean freezed) {
        // Only true triggers a refresh; false leaves the fragments as they are.
        if(freezed){
            refreshFragments();
        }

    }
    private void refreshFragments() {
        // Each entry is cast to SubErrorFragment, which holds because addFragments only ever adds
        // that type.
        for(Fragment fragment:fragments){
            ((SubErrorFragment)fragment).refresh();
        }
    }



    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new SubErrorBackListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(getString(R.string.subject_error_question, subjectName));
    }
    /**
     * Builds one fragment per title. The first gets targetList and positive 1, the second gets
     * correctList and positive 2, and both get the subject id and name.
     */
    private void addFragments(){
        if (tabTitles.size() > 0) {
                for (int i = 0; i < tabTitles.size(); i++) {
                    SubErrorFragment fragment=new SubErrorFragment();
                    Bundle args=new Bundle();
                    args.putString("targetlist",argValues.get(i));
                    args.putInt("subject_id",subjectId);
                    // The tab kind is told apart by comparing its title with the same string
                    // resource used in initData, not by its index.
                    if(tabTitles.get(i).equals(getString(R.string.wait_for_positive))){
                        args.putInt("positive",1);
                    }else{
                        args.putInt("positive",2);
                    }
                    args.putString("subject_name", subjectName);
                    fragment.setArguments(args);
                    fragments.add(fragment);
                }
                // Tells the adapter its count went from 0 to the number of fragments just added.
                pagerAdapter.notifyDataSetChanged();
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (helper != null) {
            helper.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            helper.release();
        }
        if (statusReceiver != null) {
            // Balances registerStatusReceiver. The null check covers a destroy that happens before
            // initViews has run.
            unregisterReceiver(statusReceiver);
        }
    }
    /**
     * Pages come straight from the shared fragments list and titles from tabTitles, so the two
     * lists must stay the same length.
     */
    public class ErrorPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private List<String> titles;

        public ErrorPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }
}
