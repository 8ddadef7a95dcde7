/*
 * Shows a list of picture items from the intent in a swipeable pager, one fragment per item, with
 * an "n/total" title. When the "from" extra is "camera", a delete button removes the current item
 * and leaving the screen returns the shortened list to the caller under "save_pic". The pictures
 * list and the adapter's fragment list are kept index-aligned, so a delete must touch both at the
 * same position. loadData depends on pictures and taskInfo, which initViews reads from the intent.
 */
package edu.evbetra.student.module.main.ui;

import android.app.Activity;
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
import edu.evbetra.student.R;
import edu.evbetra.student.module.task.entity.StudentOneQuestionInfo;
import edu.evbetra.student.module.task.ui.PictureFragment;
import edu.evbetra.student.utils.AppUtils;

import java.util.ArrayList;

/**
 * 大图预览
 */
public class PictureActivity extends BaseActivity {

    /**
     * One fragment per picture. It is null when the picture list was empty, because loadData then
     * skips creating it.
     */
    private PictureAdapter adapter;
    private ViewPager viewPager;
    /**
     * Index of the page on screen, written by onPageSelected and used by the delete button to pick
     * what to remove.
     */
    private int currentPosition;
    private StudentOneQuestionInfo taskInfo;
    private ArrayList<PicAndVoiceItem> pictures;
    private String from;

    /**
     * Title is the 1-based position over the adapter's current count, e.g. position 2 with 5 pages
     * shows "3/5".
     */
    private void updateTitle(int position) {
        TextView contentView = (TextView) findViewById(R.id.student_title_content);
        contentView.setText(String.format("%s/%s", position + 1, adapter.getCount()));
    }

    /**
     * Hands the current, possibly shortened, list back with RESULT_OK under the key "save_pic",
     * then closes.
     */
    private void finishWithPictures() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("save_pic", pictures);
        setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture;
    }

    @Override
    protected void initListeners() {
        View backView = findViewById(R.id.student_title_back_img);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the camera flow returns the edited list. Otherwise the screen closes
                // without setting a result here.
                if ("camera".equals(from)) {
                    finishWithPictures();
                }
                finish();
            }
        });

        View deleteView = findViewById(R.id.student_title_delete);
        // Deleting is offered only in the camera flow, the same case in which the edited list is
        // returned.
        deleteView.setVisibility("camera".equals(from) ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes from the data list and the fragment list at the same index so page i
                // keeps showing picture i.
                pictures.remove(currentPosition);
                adapter.removeFragment(currentPosition);
                updateTitle(currentPosition);
                // Deleting the last picture returns an empty list and closes the screen.
                if (adapter.getCount() == 0) {
                    finishWithPictures();
                }
            }
        });
    }

    @Override
    protected void loadData() {

        // With a null or empty list, the pager gets no adapter and no title is set.
        if (!AppUtils.isEmpty(pictures)) {

            viewPager = (ViewPager) findViewById(R.id.vp_pics);
            adapter = new PictureAdapter(getSupportFragmentManager(), pictures);
            viewPager.setAdapter(adapter);

            // The listener is registered before setCurrentItem, so the initial jump also updates
            // currentPosition.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    Log.i("====_PictureActivity", "onPageSelected() called with: position = [" + position + "]");
                    currentPosition = position;
                    updateTitle(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // taskInfo.position picks the starting page, so TASK_INFO must be present whenever
            // pictures are.
            viewPager.setCurrentItem(taskInfo.position);
            updateTitle(taskInfo.position);
        }
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        pictures = (ArrayList<PicAndVoiceItem>) intent.getSerializableExtra("FORWARD_DATA");
        taskInfo = (StudentOneQuestionInfo) intent.getSerializableExtra("TASK_INFO");
        // The value "camera" switches on edit mode: the delete button is shown and the list is
        // returned on exit.
        from = intent.getStringExtra("from");
        Log.i("====_PictureActivity", "PictureActivity.initData()");
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the title back button, so the camera flow always returns the edited
        // list.
        if ("camera".equals(from)) {
            finishWithPictures();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Builds every fragment up front in the constructor. Each fragment gets its single item under
     * "FORWARD_DATA". A null list gives zero pages.
     */
    private static class PictureAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Fragment> fragments;

        public PictureAdapter(FragmentManager fm, ArrayList<PicAndVoiceItem> pictures) {
            super(fm);

            fragments = new ArrayList<Fragment>();
            if (pictures != null) {
                for (int i = 0; i < pictures.size(); i++) {
                    PictureFragment fragment = new PictureFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("FORWARD_DATA", pictures.get(i));
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
            }
        }

        /**
         * Drops the fragment at position and asks the pager to rebuild its pages.
         */
        public void removeFragment(int position) {
            fragments.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and re-create every page after
            // notifyDataSetChanged. Without it, pages after a deleted one would keep showing stale
            // pictures.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance rather than creating a new fragment.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


}
