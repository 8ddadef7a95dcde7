/*
 * Previews an image in a banner page. The intent's "imgs" string becomes the only page, and the
 * title shows the "index" and "imagesize" extras as index/size. initData builds the list that
 * initViews hands to the banner, and each page's ImageHolder loads its string into a
 * SimpleDraweeView.
 */
package edu.evbetra.student.activity;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class StudentImagePreViewActivity extends BaseActivity {

    private List<String> imageUrls;
    private ConvenientBanner bannerView;
    private int currentIndex;
    private int imageCount;

    @Override
    protected void initData() {

        imageUrls = new ArrayList<String>();
        // Both extras default to -1, so a missing value shows as -1 in the title text.
        currentIndex = getIntent().getIntExtra("index", -1);
        imageCount = getIntent().getIntExtra("imagesize", -1);
        String imgs = getIntent().getStringExtra("imgs");
        imageUrls.add(imgs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_imagepreview;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView content = ((TextView) findViewById(R.id.student_title_content));
        content.setText(String.format("%s/%s", currentIndex, imageCount) );
    }

    @Override
    protected void initViews(){
        bannerView = (ConvenientBanner)findViewById(R.id.stu_image_convenient);
        // Inverts whatever looping setting the banner currently has, rather than setting a fixed
        // value.
        bannerView.setCanLoop(!bannerView.isCanLoop());
        bannerView.setPages(new CBViewHolderCreator<ImageHolder>() {
            @Override
            public ImageHolder createHolder() {
                return new ImageHolder();
            }
        }, imageUrls);
    }



    class ImageHolder implements Holder<String> {

        /**
         * Set by createView; updateUI finds the image inside it, so createView must run before
         * updateUI.
         */
        private View rootView;

        @Override
        public View createView(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_image_note, null);
            return rootView;
        }

        @Override
        public void updateUI(Context context, int position, String data) {

            SimpleDraweeView image = (SimpleDraweeView) rootView.findViewById(R.id.favicon);
            if (!TextUtils.isEmpty(data)) {
                if (data.startsWith("http")) {
                    image.setImageURI(Uri.parse(data));
                } else {
                    image.setImageURI(Uri.parse("file://" + data));
                }
            }
        }
    }
}
