/*
 * Shows a list of image urls as a swipeable full-screen pager, starting at a given index, with a
 * "current/total" title. initData parses the "imgs" JSON extra and reads "position"; initListeners
 * and initViews both rely on those values. Each page is an ImageHolder that loads its url into a
 * SimpleDraweeView.
 */
package edu.evbetra.student.activity;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * The view built in createView is kept in the field and reused by updateUI.
     */
    class ImageHolder implements Holder<String> {

        private SimpleDraweeView imageView;

        @Override
        public View createView(Context context) {
            imageView = new SimpleDraweeView(context);
            // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void updateUI(Context context, int position, String data) {
            // Each url string is parsed into a Uri and loaded by the drawee view.
            imageView.setImageURI(Uri.parse(data));
        }
    }

    private List<String> imageUrls;
    private TextView indicatorView;
    private int position;
    private ConvenientBanner banner;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_image;
    }

    @Override
    protected void initData() {
        imageUrls = new ArrayList<>();
        // Defaults to -1 when the extra is missing, which makes the title read "0/n".
        position = getIntent().getIntExtra("position", -1);
        String urls = getIntent().getStringExtra("imgs");
        // Replaces the empty list created above with the list Gson parses from the JSON text.
        imageUrls = new Gson().fromJson(urls, new ImageListTypeToken(this).getType());
    }
    @Override
    protected void initListeners() {
        indicatorView = (TextView) findViewById(R.id.student_title_content);
        // Shows a 1-based index, so position 2 with five images reads "3/5".
        String title = String.format("%s/%s", position + 1, imageUrls.size());
        indicatorView.setText(title);
        findViewById(R.id.student_title_back_img).setOnClickListener(new ImageBackListener(this));
    }

    @Override
    protected void initViews() {
        banner = (ConvenientBanner) findViewById(R.id.stu_image_convenient);
        // Sets looping to the opposite of the banner's current setting.
        banner.setCanLoop(!banner.isCanLoop());
        // Builds the pages with ImageHolderFactory, sets the indicator drawables and this page
        // listener, then jumps to the starting position.
        banner.setPages(new ImageHolderFactory(this), imageUrls)
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator_focused,
                        R.drawable.ic_page_indicator_unfocused})
                .setOnPageChangeListener(this)
                .setcurrentitem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag the ViewPager passes the index of the leftmost visible page, so the title
        // follows the scroll as it happens rather than waiting for onPageSelected.
        String title = String.format("%s/%s", position + 1, imageUrls.size());
        indicatorView.setText(title);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
