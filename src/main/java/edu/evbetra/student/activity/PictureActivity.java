/*
 * Shows a list of pictures from the launch intent full screen in a pager, with the title reading
 * current page over total. initData reads the list and the task info, and initViews builds the
 * pager only when the list is non-empty. The pager opens at the position stored in the task info
 * and updates the title on every page selection. Each page is a fresh fragment given one list
 * item.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.fragment.PictureFragment;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.model.homework.StudentOneQuestionInfo;

import java.util.ArrayList;

public class PictureActivity extends BaseActivity2 {

    private ViewPager pager;
    private ArrayList<PicAndVoiceItem> photos;
    private StudentOneQuestionInfo taskInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_picture;
    }

    @Override
    protected void initViews() {
        // A null or empty list leaves the pager unbuilt and the title unset.
        if (!CollectionUtils.isEmpty(photos)) {
            pager = (ViewPager) findViewById(R.id.vp_pics);
            PictureAdapter adapter = new PictureAdapter(getSupportFragmentManager(), photos);
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    PictureActivity.this.updateTitle(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // The start page comes from the task info. The title is drawn from getCurrentItem, so
            // it matches the page the pager settled on after ViewPager clamps an out-of-range
            // index.
            pager.setCurrentItem(taskInfo.position);
            updateTitle(pager.getCurrentItem());
        }
    }

    /**
     * Numbers pages from 1. Position 0 of 4 pictures shows "1/4".
     */
    final void updateTitle(int position) {
        TextView title = (TextView) findViewById(R.id.student_title_content);
        title.setText(String.format("%s/%s", position + 1, photos.size()));
    }

    @Override
    protected void initTitleBar() {
        View backImg = findViewById(R.id.student_title_back_img);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        photos = (ArrayList<PicAndVoiceItem>) intent.getSerializableExtra("FORWARD_DATA");
        taskInfo = (StudentOneQuestionInfo) intent.getSerializableExtra("TASK_INFO");
        Log.i("====_PictureActivity", "PictureActivity.initData()");
    }

    /**
     * Copies the list into its own ArrayList, so a null list gives zero pages instead of a null
     * reference.
     */
    private static class PictureAdapter extends FragmentStatePagerAdapter {

        private ArrayList<PicAndVoiceItem> items = new ArrayList<>();

        public PictureAdapter(FragmentManager fm, ArrayList<PicAndVoiceItem> items) {
            super(fm);
            if (items != null) {
                this.items.addAll(items);
            }
        }

        /**
         * Builds a new fragment on each call; FragmentStatePagerAdapter decides when to call it
         * and keeps page state across recreation.
         */
        @Override
        public Fragment getItem(int position) {
            PictureFragment fragment = new PictureFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("FORWARD_DATA", items.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
}
