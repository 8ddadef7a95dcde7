/*
 * Supplies a two-page pager of UncorrectQuestionFragment instances that differ only in their
 * correctStatus argument. It keeps references to them so refreshPages can ask both to reload.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import edu.evbetra.student.module.knowledge.ui.UncorrectQuestionFragment;

public class LessonPagerAdapter extends FragmentStatePagerAdapter {


    private UncorrectQuestionFragment firstPage;
    private UncorrectQuestionFragment secondPage;

    /**
     * 给需要刷新的列表下发刷新逻辑
     */
    public void refreshPages(){
        if (secondPage!=null){
            secondPage.onRefresh();
        }

        if (firstPage!=null){
            firstPage.onRefresh();
        }
    }
    public LessonPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on each call and the matching field is overwritten, so
        // refreshPages reaches the most recently created page for each position. Position 0 gets
        // correctStatus 0 and position 1 gets 1.
        UncorrectQuestionFragment fragment = new UncorrectQuestionFragment();
        Bundle args = new Bundle();
        args.putInt("correctStatus", position==0?0:1);
        if (position==0)
            firstPage = fragment;
        if (position==1)
            secondPage = fragment;

        fragment.setArguments(args);
        return fragment;
    }
}
