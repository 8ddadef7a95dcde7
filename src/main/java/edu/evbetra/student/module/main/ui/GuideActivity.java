/*
 * Shows three guide images in a paging banner. A start button on the last page logs in
 * automatically and records the guide as seen. initViews fills guideImages and reads the
 * notification extras before loadData hands the list to the banner, and the back key pages
 * backwards before it offers to exit.
 */
package edu.evbetra.student.module.main.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import edu.evbetra.student.R;
import edu.evbetra.student.utils.LoginHelper;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements OnItemClickListener {

    private ConvenientBanner banner;
    private List<Integer> guideImages = new ArrayList<>();

    private Bundle notificationExtras;

    /**
     * Stores the versioncode extra under lastVersionCode in the show_guide preferences, falling
     * back to -2 when the extra is missing. apply writes the value asynchronously.
     */
    private void saveGuideVersion() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("show_guide", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lastVersionCode", getIntent().getIntExtra("versioncode", -2));
        editor.apply();
    }

    /**
     * Wraps a view inflated by the banner's creator lambda. createView looks up the view's
     * children, and updateUI binds one image per page.
     */
    private class GuideViewHolder implements Holder<Integer> {

        private View rootView;

        public GuideViewHolder(View rootView) {
            this.rootView = rootView;
        }

        private Button startButton;
        private ImageView imageView;

        @Override
        public View createView(Context context) {

            imageView = (ImageView) rootView.findViewById(R.id.guideImage);
            startButton = (Button) rootView.findViewById(R.id.guide_button);


            // autoLogin runs before saveGuideVersion and receives the notification Bundle read in
            // initViews, which is null when the launching intent carried none.
            startButton.setOnClickListener(v -> {
                LoginHelper.autoLogin(GuideActivity.this, notificationExtras);
                saveGuideVersion();
            });
            return rootView;
        }

        @Override
        public void updateUI(Context context, int position, Integer data) {
            imageView.setImageResource(data);
            // With three images, the button shows only at position 2, the last page.
            if (position == guideImages.size() - 1) {
                startButton.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        banner.setPages(() -> {
            // The view is inflated with no parent, so its root gets no layout params from the
            // banner at this point.
            View rootView = LayoutInflater.from(this).inflate(R.layout.item_guide, null);
            return new GuideViewHolder(rootView);
        }, guideImages)
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator_gray, R.drawable.ic_page_indicator_color_primary}, 50)
                .setOnItemClickListener(this);

    }

    @Override
    protected void initViews() {
        notificationExtras = getIntent().getBundleExtra("notification");
        guideImages.clear();
        guideImages.add(R.drawable.guide01);
        guideImages.add(R.drawable.guide02);
        guideImages.add(R.drawable.guide03);
    }

    private long lastBackPressTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Pressing back on any page but the first moves one page back, for example from
                // page 2 to page 1, instead of leaving.
                int current = banner.getCurrentItem();
                if (current > 0) {
                    banner.setcurrentitem(--current);
                } else {
                    // Two presses on the first page within 2000 ms exit the process. A press at
                    // t=0 shows the toast, a press at t=1500 calls System.exit, and a press at
                    // t=2500 would instead show the toast again.
                    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_application), Toast.LENGTH_SHORT).show();
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        System.exit(0);
                    }
                }
            }
            // Both the down and up back events are consumed, so the default back handling never
            // runs on this screen.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
