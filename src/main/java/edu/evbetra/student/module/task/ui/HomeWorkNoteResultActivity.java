/*
 * Shows a teacher-marked homework answer as swipeable pictures, with one PictureFragment per
 * PicAndVoiceItem. The student can play the teacher's voice clips for the current picture or open
 * a list of knowledge points. start packs the pictures, the question info and a flag into the
 * Intent. initViews unpacks them and turns questionInfo.wkps into Content entries, then loadData
 * wires the views and the pager and jumps to questionInfo.position. currentIndex is shared by the
 * pager callback, the voice badge, the popups and the play handler, and picks which picture's
 * teachervoice list they use; a single VoicePlayer serves every clip row.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.model.VoiceItem;
import edu.evbetra.library.utils.VoicePlayer;
import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.Content;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.entity.StudentOneQuestionInfo;
import edu.evbetra.student.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own page listener and click handler, so onClick dispatches by view id between the
 * two popup buttons.
 */
public class HomeWorkNoteResultActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    private TextView voiceCountView;
    private TextView titleView;
    private ViewPager viewPager;
    /**
     * Index of the picture on screen. It is seeded from questionInfo.position in initViews and
     * updated by onPageSelected.
     */
    private int currentIndex = 0;
    private List<PicAndVoiceItem> pictures;
    private TextView ratioView;
    /**
     * -1 hides the ratio view in loadData. Any other value is multiplied by 100 and turned into a
     * string before formatting, e.g. 0.5 becomes "50.0".
     */
    private double ratio = -1.0d;//-1不显示
    /**
     * Gives the starting picture index (position) and the wkps maps; initViews and loadData
     * dereference it, so it must be in the Intent.
     */
    private StudentOneQuestionInfo questionInfo;
    private Button studyCaseButton;
    /**
     * Built once in initViews; the same list is handed to every knowledge popup.
     */
    private List<Content> weaknessList;
    private View voiceInfoLayout;
    /**
     * Read with a default of true, so a caller that leaves the extra out still gets the knowledge
     * button.
     */
    private boolean showWeakness;

    /**
     * The extra keys here must match the ones initViews reads back. The list travels as a
     * Serializable ArrayList, so its items must be serializable too.
     */
    public static void start(Context ctx, ArrayList<PicAndVoiceItem> pictures, StudentOneQuestionInfo data, boolean showWeakness) {
        Intent intent = new Intent(ctx, HomeWorkNoteResultActivity.class);
        intent.putExtra("FORWARD_DATA", pictures);
        intent.putExtra("TASK_INFO", data);
        intent.putExtra("SHOW_WEAKNESS", showWeakness);
        ctx.startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Sets currentIndex before refreshing the badge, so updateVoiceInfo reads the new page's
     * clips. The title is a 1-based counter, e.g. position 2 of 5 pictures reads "3/5". A clip
     * still playing belongs to the previous picture, so it is stopped.
     */
    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        updateVoiceInfo();
        String content = String.format("%s/%s", position + 1, pictures.size());
        titleView.setText(content);
        if (audioPlayer.hasPlayer()) {
            audioPlayer.stop();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Created in loadData. The pager callback, the clip rows and the lifecycle methods all use
     * this one instance, so a new clip first stops the old one.
     */
    private VoicePlayer audioPlayer;

    /**
     * Both lists appear in the same full-width popup under the title bar. Each call builds a new
     * window and overwrites popupWindow, so onDestroy can only dismiss the latest one.
     */
    private void showPopup(RecyclerView.Adapter adapter) {
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.student_note_voice_pop_list, null);

        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // Nearly transparent background; together with focusable and outside-touchable, it lets a
        // touch outside the window close the popup.
        ColorDrawable dw = new ColorDrawable(0x0B000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.popupDialog);


        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.voice_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // On close, the badge is refreshed from currentIndex so it matches the picture on screen.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateVoiceInfo();
            }
        });
        //显示窗口 设置层级,在底部;设置偏移
        popupWindow.showAsDropDown(findViewById(R.id.student_title_layout), 0, 0);
    }

    private PopupWindow popupWindow;


    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Shows the count badge and the voice row only when the current picture has at least one clip,
     * e.g. 3 clips makes both visible with badge "3", and 0 clips hides both. A missing item or
     * list hides the row. voiceCountView and voiceInfoLayout are looked up in loadData, so this
     * must not run before they are set.
     */
    private void updateVoiceInfo() {
        if (pictures != null && pictures.get(currentIndex) != null && pictures.get(currentIndex).teachervoice != null) {
            int size = pictures.get(currentIndex).teachervoice.size();
            voiceCountView.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            voiceInfoLayout.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            voiceCountView.setText(String.valueOf(size));
        } else {
            voiceInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.homework_note_result_activity;
    }

    /**
     * Sets up the shared title bar: back finishes the screen and the confirm button is hidden.
     * titleView is cached here for the page counter that loadData and onPageSelected write.
     */
    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeWorkNoteResultActivity.this.finish();
            }
        });
        findViewById(R.id.student_title_confirm).setVisibility(View.GONE);
        titleView = findViewById(R.id.student_title_content);
    }

    /**
     * Needs pictures and questionInfo from initViews and titleView from initListeners. audioPlayer
     * is created before the pager is set up, because the jump to the start page can call
     * onPageSelected, which uses it.
     */
    @Override
    protected void loadData() {
        ratioView = findViewById(R.id.tv_ratio);
        if (ratio == -1) {
            ratioView.setVisibility(View.GONE);
        } else {
            ratioView.setText(AppUtils.formatPercent(ratio * 100 + ""));
        }

        voiceInfoLayout = findViewById(R.id.layout_voice_info);
        findViewById(R.id.button_voice_info).setOnClickListener(this);

        studyCaseButton = findViewById(R.id.btn_study_case);
        // The knowledge button is shown and clickable only when the flag passed to start is true.
        studyCaseButton.setVisibility(showWeakness ? View.VISIBLE : View.GONE);
        if (showWeakness) {
            studyCaseButton.setOnClickListener(this);
        }

        audioPlayer = new VoicePlayer();

        voiceCountView = findViewById(R.id.voice_count_tv);

        viewPager = (ViewPager) findViewById(R.id.vp_pics);
        // The adapter copies the list's references into its own list, so adding to or removing
        // from pictures later does not change the pager.
        PagerAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), pictures);
        // Registered before setAdapter and setCurrentItem so that the jump to
        // questionInfo.position reaches onPageSelected.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(questionInfo.position);

        // currentIndex already holds the start position from initViews. So the badge and title are
        // right even when the pager starts at page 0 and reports no page change.
        updateVoiceInfo();
        String content = String.format("%s/%s", currentIndex + 1, pictures.size());
        titleView.setText(content);

    }

    /**
     * Unpacks the extras written by start. Each wkps map becomes a Content with id from
     * "knowledgeid" and text from "knowledgename". A null wkps leaves the list empty, so the popup
     * shows no rows.
     */
    @Override
    protected void initViews() {
        Intent intent = getIntent();
        pictures = (ArrayList<PicAndVoiceItem>) intent.getSerializableExtra("FORWARD_DATA");
        questionInfo = (StudentOneQuestionInfo) intent.getSerializableExtra("TASK_INFO");
        showWeakness = intent.getBooleanExtra("SHOW_WEAKNESS", true);

        weaknessList = new ArrayList<Content>();

        // Set here as well as in onPageSelected so the first title and badge in loadData point at
        // the requested picture.
        currentIndex = questionInfo.position;

        if (questionInfo.wkps != null) {
            for (Map<String, String> weakness : questionInfo.wkps) {
                Content content = new Content();
                content.id = weakness.get("knowledgeid");
                content.text = weakness.get("knowledgename");
                weaknessList.add(content);
            }
        }
    }

    /**
     * The voice popup opens only when the current picture has at least one clip. The knowledge
     * popup opens even with an empty list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_study_case:
                showPopup(new WeaknessAdapter(weaknessList));
                break;
            case R.id.button_voice_info:
                if (pictures.get(currentIndex).teachervoice.size() != 0) {
                    showPopup(new VoiceAdapter(pictures.get(currentIndex).teachervoice));
                }

                break;
            default:
                break;
        }
    }


    /**
     * Only stops playback and keeps the instance for later clips; the player is released only in
     * onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (audioPlayer.hasPlayer()) {
            audioPlayer.stop();
        }
    }

    /**
     * Dismisses any open popup so its window does not outlive the activity. Then it stops, resets
     * and releases the player before the superclass teardown.
     */
    @Override
    protected void onDestroy() {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (audioPlayer.hasPlayer()) {
            audioPlayer.stop();
            audioPlayer.reset();
            audioPlayer.release();
        }

        super.onDestroy();
    }


    /**
     * Static and holding its own list, so it keeps no reference to the activity.
     * FragmentStatePagerAdapter builds pages on demand through getItem.
     */
    private static class FragmentAdapter extends FragmentStatePagerAdapter {

        private ArrayList<PicAndVoiceItem> pictures = new ArrayList<PicAndVoiceItem>();

        public FragmentAdapter(FragmentManager fm, List<PicAndVoiceItem> pics) {
            super(fm);
            if (pics != null) {
                pictures.addAll(pics);
            }
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Fragment getItem(int position) {
            PictureFragment picture = new PictureFragment();
            Bundle data = new Bundle();
            // Each page gets its single item under the same FORWARD_DATA key that the activity
            // uses for the whole list.
            data.putSerializable("FORWARD_DATA", pictures.get(position));
            picture.setArguments(data);
            return picture;
        }
    }


    /**
     * Lists the current picture's clips, one row each; tapping a row plays that clip through the
     * shared audioPlayer.
     */
    private class VoiceAdapter extends RecyclerView.Adapter {
        private List<VoiceItem> voiceItems;

        public VoiceAdapter(List<VoiceItem> items) {
            voiceItems = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public VoiceViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_item_voice_pop, null);
            return new VoiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((VoiceViewHolder) holder, position);
        }

        public void bindHolder(VoiceViewHolder holder, final int position) {
            final VoiceItem item = voiceItems.get(position);
            // Shows a 1-based number and the clip length, e.g. position 0 with time 12 reads "1."
            // and "12"".
            holder.tvIndex.setText(String.format("%d.", position + 1));
            holder.tvTime.setText(String.format("%d\"", item.time));
            // INVISIBLE hides the remove icon but keeps its space in the row layout.
            holder.imgRemove.setVisibility(View.INVISIBLE);
            holder.groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stop and reset an existing player first so that it can take a new data
                    // source below.
                    if (audioPlayer.hasPlayer()) {
                        audioPlayer.stop();
                        audioPlayer.reset();
                    }
                    String local = pictures.get(currentIndex).teachervoice.get(position).local;
                    String url = pictures.get(currentIndex).teachervoice.get(position).url;
                    try {
                        // A clip with no local path falls back to its URL. A value starting with
                        // "http" is played from url; anything else is treated as a file path.
                        if (TextUtils.isEmpty(local))
                            local = url;
                        if (!TextUtils.isEmpty(local)) {
                            if (local.startsWith("http")) {
                                // create builds the first player; later taps reuse it through
                                // setDataSource and prepare.
                                if (!audioPlayer.hasPlayer()) {
                                    audioPlayer.create(getApplicationContext(), Uri.parse(url));
                                } else {
                                    audioPlayer.setDataSource(getApplicationContext(), Uri.parse(url));
                                    audioPlayer.prepare();
                                }
                            } else {
                                if (!audioPlayer.hasPlayer()) {
                                    audioPlayer.create(getApplicationContext(), Uri.parse("file://" + local));
                                } else {
                                    audioPlayer.setDataSource(getApplicationContext(), local);
                                    audioPlayer.prepare();
                                }
                            }
                            // Passes the tapped row's animation view to the player.
                            audioPlayer.setAnimView(holder.imgAni);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ViewGroup.LayoutParams param = holder.groupView.getLayoutParams();
            // Row width follows clip length as a fraction of a minute, clamped at both ends. With
            // minSide 1080: under 10.2 s (f < 0.17) gives 180; 30 s gives 0.5 * 1080 = 540; over
            // 50 s gives 1080 / 6 * 5 = 900.
            float f = item.time / 60.0f;
            int minSide = AppUtils.getScreenMinSide();
            if (f < 0.17f) {
                param.width = minSide / 6;
            } else if (f > 5 / 6.0f) {
                param.width = minSide / 6 * 5;
            } else {
                param.width = (int) (f * minSide);
            }
            holder.groupView.setLayoutParams(param);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return voiceItems == null ? 0 : voiceItems.size();
        }
    }

    /**
     * Looks up the row views once per holder so binding does not search for them again.
     */
    private class VoiceViewHolder extends RecyclerView.ViewHolder {
        public TextView tvIndex;
        public TextView tvTime;
        public ImageView imgAni;
        public View groupView;
        public ImageView imgRemove;

        public VoiceViewHolder(View itemView) {
            super(itemView);
            tvIndex = (TextView) itemView.findViewById(R.id.voice_index_tv);
            tvTime = (TextView) itemView.findViewById(R.id.voice_time);
            imgAni = (ImageView) itemView.findViewById(R.id.voice_ani);
            groupView = itemView.findViewById(R.id.voice_view_group);
            imgRemove = (ImageView) itemView.findViewById(R.id.remove_voice_iv);
        }
    }

    /**
     * Shows the text of each Content built from wkps, one row each; rows have no click handling.
     */
    private class WeaknessAdapter extends RecyclerView.Adapter {
        private List<Content> items;

        public WeaknessAdapter(List<Content> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public WeaknessViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_select_weakness, null);
            return new WeaknessViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((WeaknessViewHolder) holder, position);
        }

        public void bindHolder(WeaknessViewHolder holder, int position) {
            Content content = items.get(position);
            holder.contentView.setText(content.text);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    private class WeaknessViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;


        public WeaknessViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.weakness_content);
        }
    }
}
