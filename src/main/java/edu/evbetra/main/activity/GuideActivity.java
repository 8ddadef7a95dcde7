/*
 * Shows a three-page image guide in a ConvenientBanner with indicator dots, and a start button on
 * the last page. initData fills guidePages and reads any notification bundle from the launching
 * intent. Back moves to the previous page, and on the first page two presses within two seconds
 * exit the process. markGuideShown stores the version code passed in the intent so a later launch
 * can compare it.
 */
package edu.evbetra.main.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;

import edu.evbetra.student.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements com.bigkoo.convenientbanner.listener.OnItemClickListener {

    private ConvenientBanner banner;
    private List<Integer> guidePages = new ArrayList<>();
    private long lastBackPressTime = 0;
    /**
     * Notification bundle from the launching intent, null when the intent carries none.
     */
    Bundle notificationBundle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initViews() {
        banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        banner.setPages(new GuideHolderCreator(this), guidePages)
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator_gray, R.drawable.ic_page_indicator_color_primary}, 50)
                .setOnItemClickListener(this);
    }

    @Override
    protected void initTitle() {
        //needn't
    }

    @Override
    protected void initData() {
        notificationBundle = getIntent().getBundleExtra("notification");
        guidePages.clear();
        guidePages.add(R.drawable.guide01);
        guidePages.add(R.drawable.guide02);
        guidePages.add(R.drawable.guide03);
    }

    @Override
    public void onItemClick(int page) {
    }

    //保存显示过用户指南的标志
    final void markGuideShown() {
        Context ctx = getApplicationContext();
        // Writes into the "show_guide" preferences the intent's versioncode, or -2 when that extra
        // is missing; apply saves asynchronously.
        SharedPreferences guide = ctx.getSharedPreferences("show_guide",MODE_PRIVATE);
        SharedPreferences.Editor editor = guide.edit();
        editor.putInt("lastVersionCode", getIntent().getIntExtra("versioncode", -2));
        editor.apply();
    }

    /**
     * Wraps a view that was already inflated; createView only looks up the image and button and
     * gives the button a listener bound to this holder.
     */
    class GuidePageHolder implements com.bigkoo.convenientbanner.holder.Holder<Integer>{
        private ImageView imageView;
        private Button startButton;
        private View rootView;

        public GuidePageHolder(View itemView) {
            rootView = itemView;
        }

        @Override
        public View createView(Context context) {
            imageView = (ImageView) rootView.findViewById(R.id.guideImage);
            startButton = (Button) rootView.findViewById(R.id.guide_button);
            startButton.setOnClickListener(new GuideButtonClickListener(this));
            return rootView;
        }

        @Override
        public void updateUI(Context context, int position, Integer data) {
            imageView.setImageResource(data);
            // With three pages only position 2, the last index, makes the start button visible.
            if (position == guidePages.size() - 1) {//最后一个才显示按钮
                startButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //监听手机返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back steps one page left; on page 0 the first press, or any press more than 2000 ms
            // after the last recorded one, shows a toast and records the time, while a press
            // within 2000 ms calls System.exit(0). For example, presses at 0 ms and 1500 ms exit,
            // but presses at 0 ms and 2500 ms only show two toasts. lastBackPressTime starts at 0,
            // so the first press always toasts, and true is returned so the key is consumed.
            int position = banner.getCurrentItem();
            if (position > 0) {
                banner.setcurrentitem(position - 1);
            } else {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_application), Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    System.exit(0);
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
