/*
 * Supplies a fixed two-page pager: page 0 is a new LoginFragment and page 1 a new
 * RegisterFragment, each titled from the array given at construction.
 */
package edu.evbetra.student.module.main.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import edu.evbetra.student.module.main.ui.LoginFragment;
import edu.evbetra.student.module.main.ui.RegisterFragment;

public class TwoTabPagerAdapter extends FragmentStatePagerAdapter {
    final int pageCount = 2;
    final String titles[] = new String[pageCount];

    public TwoTabPagerAdapter(FragmentManager fm, String titles[]) {
        super(fm);
        if (titles.length != pageCount) {
            throw new IllegalArgumentException("titles's length must equal "
                    + pageCount + " ");
        }
        // The titles are copied into an owned array, so later writes to the caller's array do not
        // change the tab labels.
        for (int i = 0; i < titles.length; i++) {
            this.titles[i] = titles[i];
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields the register page.
        if(position == 0){
            return new LoginFragment();
        }
        return new RegisterFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
