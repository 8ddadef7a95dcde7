/*
 * Displays a note's pages as a swipeable banner of images, where each page may carry teacher voice
 * clips. The "imgs" intent extra is parsed into items, and their img urls feed the banner in list
 * order, so a banner position and an items index refer to the same page through currentIndex.
 * Changing page updates the "n/total" title and the voice count hint and stops playback. Tapping
 * the hint opens a popup list of the current page's clips, all played through one VoicePlayer that
 * is stopped on pause, on popup dismissal and on destroy.
 */
package edu.evbetra.student.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.model.VoiceItem;
import edu.evbetra.library.utils.VoicePlayer;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生端--笔记页面（多图预览）
 */

public class StudentNoteActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * 轮播图
     */
    private ConvenientBanner banner;

    /**
     * 当前页码
     */
    int currentIndex = 0;

    /**
     * 图片预览
     */
    private List<String> imageUrls;

    /**
     * Parsed from the intent; it may be null, which buildImageUrls turns into an empty url list.
     */
    List<PicAndVoiceItem> items;

    /**
     * 语音提示View
     */
    private View voiceInfoView;

    /**
     * 语音个数显示
     */
    private TextView voiceCountView;

    /**
     * 当前页码显示
     */
    private TextView pageIndexView;

    /**
     * 语音弹出层
     */
    private PopupWindow voicePopup;

    @Override
    protected void loadExtras() {
        String json = getIntent().getStringExtra("imgs");
        // The TypeToken subclass carries the generic List type so that Gson builds PicAndVoiceItem
        // elements.
        items = new Gson().fromJson(json, new TypeToken<List<PicAndVoiceItem>>() {
        }.getType());
        // Must run here because initTitleBar reads imageUrls.size() for the page counter.
        buildImageUrls();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_note;
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pageIndexView = (TextView) findViewById(R.id.student_title_content);
        // Starts at page 1 even with no images, where it reads "1/0".
        String line = String.format("%s/%s", 1, imageUrls.size());
        pageIndexView.setText(line);

    }

    @Override
    protected void initViews() {
        // 语音信息展示框
        voiceInfoView = findViewById(R.id.stu_voice_info_view);
        findViewById(R.id.stu_button_voice_info).setOnClickListener(this);
        // onPause, onDestroy and the popup dismiss listener all use this player without a null
        // check.
        voicePlayer = new VoicePlayer();
        // 语音个数显示
        voiceCountView = (TextView) findViewById(R.id.stu_voice_count_tv);
        refreshVoiceInfo();
        // 轮播图
        banner = (ConvenientBanner) findViewById(R.id.stu_image_convenient);
        // Inverts whatever looping setting the banner had before.
        banner.setCanLoop(!banner.isCanLoop());
        banner.setPages(new CBViewHolderCreator<BannerImageHolder>() {
            @Override
            public BannerImageHolder createHolder() {
                return new BannerImageHolder();
            }
        }, imageUrls)
                // 轮播指示器
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator_focused, R.drawable.ic_page_indicator_unfocused}).setOnPageChangeListener(this);
    }

    /**
     * 显示图片
     */
    class BannerImageHolder implements Holder<String> {
        /**
         * Keeps the view inflated in createView so that UpdateUI can load the image into it.
         */
        private View imageView;

        @Override
        public View createView(Context context) {

            imageView = LayoutInflater.from(context).inflate(R.layout.item_image_note, null);
            return imageView;

        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            ((SimpleDraweeView) imageView.findViewById(R.id.favicon)).setImageURI(Uri.parse(data));
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int index) {
        // The banner position indexes items directly, which relies on imageUrls being built in the
        // same order.
        currentIndex = index;

        refreshVoiceInfo();

        // Positions are zero based, so index 2 of 5 pages shows "3/5".
        String line = String.format("%s/%s", index + 1, imageUrls.size());
        pageIndexView.setText(line);
        try {
            // Any clip still playing from the previous page is stopped; a NullPointerException
            // raised here is swallowed.
            if (voicePlayer != null && voicePlayer.isPlaying()) {
                voicePlayer.stop();
            }
        } catch (NullPointerException e) {
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void buildImageUrls() {
        imageUrls = new ArrayList<>();
        if (items != null) {
            for (PicAndVoiceItem item : items) {
                // A null img is added as it is, keeping url positions aligned with items.
                String url = item.img;
                imageUrls.add(url);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.stu_button_voice_info:
                // The hint is hidden while the popup is open, and the dismiss listener restores it
                // through refreshVoiceInfo.
                this.voiceInfoView.setVisibility(View.GONE);
                showVoicePopup();
                break;
        }
    }

    /**
     * 刷新语音提示
     */
    final void refreshVoiceInfo() {
        // Hides the hint when there are no items, no item at this page or no voice list; an empty
        // list is hidden by the count check below.
        if (items == null || items.isEmpty() || items.get(currentIndex) == null || items.get(currentIndex).teachervoice == null) {
            // 没有语音提示
            this.voiceInfoView.setVisibility(View.GONE);
            return;
        }
        // 当前页的语音
        List<VoiceItem> voices = items.get(currentIndex).teachervoice;
        // 语音数量
        int count = voices.size();
        // 有语音时显示提示
        this.voiceInfoView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // 显示语音数量
        voiceCountView.setText(String.valueOf(count));
    }


    /**
     * 语音列表Adapter
     */
    private VoiceAdapter voiceAdapter;

    /**
     * 语音播放控制
     */
    VoicePlayer voicePlayer;

    /**
     * 语音Holder
     */
    class VoiceViewHolder extends RecyclerView.ViewHolder {
        /**
         * 顺序
         */
        public TextView indexText;

        /**
         * 时间
         */
        public TextView timeText;

        /**
         * 动画图片
         */
        public ImageView animView;

        /**
         * 语音条
         */
        public View groupView;

        /**
         * 删除
         */
        public ImageView removeView;

        public VoiceViewHolder(View view) {
            super(view);
            indexText = (TextView) view.findViewById(R.id.voice_index_tv);
            timeText = (TextView) view.findViewById(R.id.voice_time);
            animView = (ImageView) view.findViewById(R.id.voice_ani);
            groupView = view.findViewById(R.id.voice_view_group);
            removeView = (ImageView) view.findViewById(R.id.remove_voice_iv);
        }
    }


    /**
     * 显示语音弹出层
     */
    private void showVoicePopup() {
        final View pView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.teacher_note_voice_pop_list,
                null);
        voicePopup = new PopupWindow(pView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        voicePopup.setFocusable(true);
        // A tap outside closes the popup, which triggers the dismiss listener.
        voicePopup.setOutsideTouchable(true);
        //设置半透明背景
        ColorDrawable dw = new ColorDrawable(184549376);
        voicePopup.setBackgroundDrawable(dw);
        voicePopup.setAnimationStyle(R.style.teacher_popwindow_animation);

        RecyclerView voiceListView = (RecyclerView) pView.findViewById(R.id.voice_list_rv);
        voiceListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,
                false));
        // The adapter is given the current page's clip list.
        voiceAdapter = new StudentNoteActivity.VoiceAdapter(items.get(currentIndex).teachervoice);

        voiceListView.setAdapter(voiceAdapter);
        voicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 停止播放
                if (voicePlayer.isStarted()) {
                    voicePlayer.stop();
                }
                // 显示语音提示
                refreshVoiceInfo();
            }
        });

        // The popup drops down just below the title bar.
        voicePopup.showAsDropDown(findViewById(R.id.student_title_layout), 0, 0);
    }

    /**
     * 语音列表Adapter VoiceAdapter
     */
    class VoiceAdapter extends RecyclerView.Adapter {

        /**
         * 语音列表
         */
        private List<VoiceItem> voices;

        public VoiceAdapter(List<VoiceItem> voices) {
            this.voices = voices;
        }

        public VoiceViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_item_voice_pop, null);
            return new VoiceViewHolder(view);
        }

        public void bindHolder(final VoiceViewHolder holder, final int position) {
            final VoiceItem item = voices.get(position);

            // Rows are numbered from 1, and the duration is shown as whole seconds followed by a
            // double quote, so 12 becomes 12".
            holder.indexText.setText(String.format("%d.", position + 1));
            holder.timeText.setText(String.format("%d\"", item.time));
            // The remove icon is hidden, so clips can only be played here.
            holder.removeView.setVisibility(View.INVISIBLE);
            // Each tap stops any clip already playing, starts this row's animation, resets the
            // player and plays this clip; onPlayStop puts the static icon back.
            holder.groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击语音，播放语音
                    notifyDataSetChanged();
                    // 停止上一条语音
                    if (voicePlayer.isStarted()) {
                        voicePlayer.stop();
                    }
                    // 开始播放当前动画
                    holder.animView.setBackgroundResource(R.drawable.voice_animation);
                    ((AnimationDrawable) holder.animView.getBackground()).start();
                    // 开始播放语音
                    voicePlayer.reset();
                    voicePlayer.play(voices.get(position).voiceurl, new VoicePlayer.OnPlayListener() {
                        @Override
                        public void onPlayStop() {
                            // 停止播放动画
                            ((AnimationDrawable) holder.animView.getBackground()).stop();
                            holder.animView.setImageBitmap(null);
                            holder.animView.setBackgroundResource(R.drawable.ic_no);
                        }
                    });
                }
            });

            // 设置布局宽度
            ViewGroup.LayoutParams params = holder.groupView.getLayoutParams();
            // Bar width scales with clip length against 60 s. Below 0.17 (about 10 s) it uses one
            // sixth of the screen, and above 50 s five sixths. Otherwise the width is
            // proportional, so 30 s gives half the screen.
            float per = item.time / 60.0f;
            // The outer branches use integer division first: with a 1000 px screen a 5 s clip gets
            // 166 px and a 55 s clip 166 * 5 = 830 px.
            if (per < 0.17f) {
                params.width = AppContext.screenWidth / 6;
            } else if (per > 5 / 6.0f) {
                params.width = AppContext.screenWidth / 6 * 5;
            } else {
                // The cast truncates, so 30 s on a 1000 px screen gives 500 px.
                params.width = (int) (AppContext.screenWidth * per);
            }
            holder.groupView.setLayoutParams(params);
        }

        @Override
        public int getItemCount() {
            // A page without a clip list gives an empty popup rather than an error.
            return voices == null ? 0 : voices.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The cast holds because onCreateViewHolder returns only VoiceViewHolder instances.
            bindHolder((VoiceViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createHolder(parent, viewType);
        }

    }

    @Override
    protected void onDestroy() {
        // 关闭语音播放
        if (voicePlayer.isStarted()) {
            voicePlayer.stop();
            voicePlayer.reset();
            voicePlayer.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 关闭语音播放
        if (voicePlayer.isStarted()) {
            voicePlayer.stop();
        }
    }

}
