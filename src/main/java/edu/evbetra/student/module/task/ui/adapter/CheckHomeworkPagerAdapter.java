/*
 * Pages through picture items with one CheckHomeworkFragment per item. Each page fragment receives
 * the item's img and local strings as arguments, along with the shared border click callback.
 * setPrimaryItem records which page is on screen so that getCurrentFragment can return it.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.view.BorderView;
import edu.evbetra.student.module.task.ui.CheckHomeworkFragment;

import java.util.List;

public class CheckHomeworkPagerAdapter extends FragmentStatePagerAdapter {

    private List<PicAndVoiceItem> items;
    private BorderView.BorderClickListener callback;

    private CheckHomeworkFragment currentFragment;

    /**
     * items may be null, in which case getCount reports zero pages.
     */
    public CheckHomeworkPagerAdapter(FragmentManager fm, List<PicAndVoiceItem> items, BorderView.BorderClickListener callback) {
        super(fm);
        this.items = items;
        this.callback = callback;
    }

    public CheckHomeworkFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Builds a new fragment on every call. The callback is set on the instance rather than in the
     * bundle, so only img and local go through the arguments.
     */
    public CheckHomeworkFragment createFragment(int position) {
        CheckHomeworkFragment fragment = new CheckHomeworkFragment();
        fragment.setBorderClickListener(callback);
        Bundle bundle = new Bundle();
        bundle.putString("img", items.get(position).img);
        bundle.putString("local", items.get(position).local);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    /**
     * The pager reports its current page here. The cast holds because getItem only produces
     * CheckHomeworkFragment instances, and getCurrentFragment returns null until the first call.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentFragment = (CheckHomeworkFragment) object;
        super.setPrimaryItem(container, position, object);
    }
}
