/*
 * Full-screen viewer for a list of image URL strings passed in the intent, with swipe between
 * images and an "n/total" title. start launches it only for a non-empty list. The adapter creates
 * a zoomable PhotoFragment for each page on demand. loadData attaches the title listener before
 * the adapter, then jumps to the requested start page and fires the listener once by hand.
 * initViews must fill pictureUrls and position before loadData runs.
 */
package edu.evbetra.student.module.main.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

public class PictureViewActivity extends BaseActivity {

    private ViewPager viewPager;
    private ImageView backImage;
    private TextView titleView;
    private List<String> pictureUrls;
    private int position;

    /**
     * A null or empty list opens nothing. The position is passed through without a range check.
     */
    public static void start(Context context, ArrayList<String> pictures, int position) {
        if (!AppUtils.isEmpty(pictures)) {
            Intent intent = new Intent(context, PictureViewActivity.class);
            intent.putExtra("PICTURES", pictures);
            intent.putExtra("POSITION", position);
            context.startActivity(intent);
        }
    }

    /**
     * The URL travels in the fragment arguments. onCreate reads it, onCreateView builds the view,
     * and onActivityCreated loads the image. That order matters because photoView only exists
     * after onCreateView.
     */
    public static class PhotoFragment extends Fragment {
        PhotoDraweeView photoView;
        private String pictureUrl;

        /**
         * Stores the URL under "PICTURE_URL", the same key onCreate reads back.
         */
        public static Fragment newInstance(String url) {
            PhotoFragment fragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putString("PICTURE_URL", url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            photoView.setPhotoUri(Uri.parse(pictureUrl));
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle arguments = getArguments();
            pictureUrl = arguments.getString("PICTURE_URL");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The view takes its context from container, which a pager always supplies.
            photoView = new PhotoDraweeView(container.getContext());
            // Fills the width and wraps the height of the loaded image.
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return photoView;
        }
    }

    /**
     * setUrls must be called before the adapter is attached, because getCount dereferences urls.
     */
    private static class PictureUrlAdapter extends FragmentStatePagerAdapter {
        List<String> urls;

        public PictureUrlAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setUrls(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a fresh fragment whenever the pager asks for a page it has no saved state
            // for.
            return PhotoFragment.newInstance(urls.get(position));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_view;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        viewPager = (ViewPager) findViewById(R.id.vp_pics);
        backImage = (ImageView) findViewById(R.id.student_title_back_img);
        titleView = (TextView) findViewById(R.id.student_title_content);
        backImage.setOnClickListener(v -> finish());

        PictureUrlAdapter adapter = new PictureUrlAdapter(getSupportFragmentManager());
        adapter.setUrls(pictureUrls);

        ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Same 1-based format as the other viewer, e.g. page index 0 of 4 shows "1/4".
                titleView.setText((position + 1) + "/" + pictureUrls.size());
            }
        };

        // Registered before setAdapter so no selection event is missed.
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);

        //跳到初始页，并手动通知一次以显示标题
        runOnUiThread(() -> {
            viewPager.setCurrentItem(position);
            // For position 0 the pager reports no selection change, so without this call the title
            // would stay empty.
            pageChangeListener.onPageSelected(position);
        });
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // The list arrives as a Serializable extra, so the value passed to start must be an
        // ArrayList.
        pictureUrls = (List<String>) intent.getSerializableExtra("PICTURES");
        // Defaults to the first image when no position is given.
        position = intent.getIntExtra("POSITION", 0);
    }

}
