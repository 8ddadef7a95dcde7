/*
 * Shows the student's saved homework collections as scrollable tabs, one per subject. initViews
 * starts loadCollections and then creates a CollectionPagerAdapter over the same titles and
 * fragments lists. When the result arrives on the main thread, onNext appends to those lists and
 * notifies the adapter. The subscription is kept so onDestroy can cancel a request still in
 * flight.
 */
package edu.evbetra.student.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.FetchStuAllSubJectCollectionInput;
import edu.evbetra.student.model.HomeworkEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassCollectionActivity extends BaseActivity2 {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    List<String> titles;
    List<Fragment> fragments;
    /**
     * Shares its lists with this activity, so appending to titles and fragments is enough to
     * change the pages once notifyDataSetChanged runs.
     */
    CollectionPagerAdapter pagerAdapter;
    private Subscription collectionSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_collection;
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.student_title_content)).setText(getString(R.string.students_homework_collection));
    }

    @Override
    protected void initData() {
        titles = new ArrayList<>();
        fragments = new ArrayList<>();

    }

    @Override
    protected void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tl_main_class_studentlist_title);
        viewPager = (ViewPager) findViewById(R.id.vp_main_class_studentlist_content);
        // pagerAdapter is assigned below in this same method. The result is delivered through the
        // main-thread scheduler, so onNext runs only after initViews returns.
        loadCollections();
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        pagerAdapter = new CollectionPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps two pages on each side of the current one alive, so nearby subject tabs are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(2);
    }

    private void loadCollections() {
        FetchStuAllSubJectCollectionInput input = new FetchStuAllSubJectCollectionInput();
        final Map<String, String> args = input.toMap();

        showLoading(R.string.loading);
        collectionSubscription = ApiClient.get().fetchStuAllSubjectCollection(args)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<HomeworkEntry>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        Toast.makeText(ClassCollectionActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(List<HomeworkEntry> subjectEntries) {
                        hideLoading();
                        // titles and fragments must stay the same length and order, because
                        // getPageTitle indexes titles with positions bounded by fragments.size().
                        boolean addAll = titles.addAll(getTitles(subjectEntries));
                        boolean addAllFrags = fragments.addAll(HomeworkEntry.convertAllToFragment(subjectEntries));
                        // addAll returns false for an empty list, so an empty result leaves the
                        // pager untouched.
                        if (addAll && addAllFrags) {
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }

                    private List<String> getTitles(List<HomeworkEntry> subjectEntries) {
                        List<String> titles = new ArrayList<>();
                        for (HomeworkEntry entry : subjectEntries) {
                            titles.add(entry.subjectname);
                        }
                        return titles;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending request so its callbacks do not touch views of a destroyed activity.
        if (collectionSubscription != null) {
            collectionSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Pages come straight from the shared fragments list and tab titles from the matching index in
     * titles.
     */
    public class CollectionPagerAdapter extends FragmentPagerAdapter {

        private List<String> titles;
        private List<Fragment> fragments;

        public CollectionPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
