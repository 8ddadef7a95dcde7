/*
 * Shows the pictures attached to one homework question as swipeable pages, with an "n/total"
 * title, a count of the teacher voice notes on the current page and two drop-down popups: one
 * lists those voice notes, the other lists the knowledge points sent with the question.
 * readIntentExtras fills picItems, questionInfo and the knowledge-point list, and initViews reads
 * them, so it must run first. currentIndex is the state shared by the pager callback, the click
 * handler and refreshVoiceInfo. It decides which page's voices are counted and listed. Playback
 * through the shared VoicePlayer stops on page change, pause and destroy.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.model.VoiceItem;
import edu.evbetra.library.util.VoicePlayer;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.fragment.PictureFragment;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.model.homework.StudentOneQuestionInfo;
import edu.evbetra.student.model.teacher.Content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeWorkNoteResultActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener
    , View.OnClickListener {
  private ViewPager picPager;

  private TextView titleText;
  private View layoutVoiceInfo;
  private TextView voiceCountText;
  /**
   * Pages in pager order, each carrying its own teachervoice list. currentIndex indexes into it.
   */
  List<PicAndVoiceItem> picItems;

  int currentIndex = 0;
  VoicePlayer voicePlayer;

  private StudentOneQuestionInfo questionInfo;

  private TextView ratioText;
  private Button studyCaseButton;

  private PopupWindow popup;
  private List<Content> weaknessItems;
  /**
   * Completion ratio as a fraction, where -1 means there is none to show. initViews multiplies it
   * by 100 for display.
   */
  private double ratio = -1;

  @SuppressWarnings("unchecked")
  @Override
  protected void readIntentExtras() {
    Intent intent = getIntent();
    picItems = (ArrayList<PicAndVoiceItem>)intent.getSerializableExtra("FORWARD_DATA");
    questionInfo = (StudentOneQuestionInfo)intent.getSerializableExtra("TASK_INFO");
    weaknessItems = new ArrayList<>();
    // Starts at the page the caller opened, so the title and voice count match the page shown
    // before any swipe.
    currentIndex = questionInfo.position;
    // A null wkps leaves the list empty, so the study-case popup then shows no rows.
    if (questionInfo.wkps != null) {
      for (Map<String, String> item : questionInfo.wkps) {
        Content content = new Content();
        // Each server map becomes a Content whose id and text come from the "knowledgeid" and
        // "knowledgename" keys. A missing key gives null.
        content.id = item.get("knowledgeid");
        content.text = item.get("knowledgename");
        weaknessItems.add(content);
      }
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.homework_note_result_activity;
  }

  @Override
  protected void initTitle() {
    findViewById(R.id.student_title_back_img).setOnClickListener(new BackClickListener(this));
    findViewById(R.id.student_title_confirm).setVisibility(View.GONE);
    titleText = (TextView) findViewById(R.id.student_title_content);
  }

  @Override
  protected void initViews() {
    ratioText = (TextView) findViewById(R.id.tv_ratio);
    // With -1 the label is hidden. Otherwise, for example, 0.75 becomes the string "75.0" before
    // CollectionUtils formats it as a percent.
    if (ratio == -1) {
      ratioText.setVisibility(View.GONE);
    } else {
      ratioText.setText(CollectionUtils.formatPercent("" + ratio*100));
    }
    layoutVoiceInfo = findViewById(R.id.layout_voice_info);
    findViewById(R.id.button_voice_info).setOnClickListener(this);

    studyCaseButton = (Button)findViewById(R.id.btn_study_case);
    studyCaseButton.setOnClickListener(this);

    voicePlayer = new VoicePlayer();
    voiceCountText = (TextView) findViewById(R.id.voice_count_tv);
    picPager = (ViewPager) findViewById(R.id.vp_pics);
    PicPagerAdapter pagerAdapter = new PicPagerAdapter(getSupportFragmentManager(), picItems);
    // The listener is added before setCurrentItem, so a jump to a nonzero start page goes through
    // onPageSelected like a swipe would.
    picPager.addOnPageChangeListener(this);
    picPager.setAdapter(pagerAdapter);
    picPager.setCurrentItem(questionInfo.position);

    // Refreshed explicitly because setCurrentItem does not report a selection when the start
    // position is already 0.
    refreshVoiceInfo();
    String txt = String.format("%s/%s", currentIndex + 1, picItems.size());
    titleText.setText(txt);
  }

  @Override
  protected void onDestroy() {
    // Dismisses the last popup so its window does not outlive the activity.
    if (popup != null && popup.isShowing()) {
      popup.dismiss();
    }
    // The player is stopped, released and reset only when it is still playing at destroy time.
    if (voicePlayer.isPlaying()) {
      voicePlayer.stop();
      voicePlayer.release();
      voicePlayer.reset();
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
    // Keeps a voice note from playing on while the activity is not in front.
    if (voicePlayer.isPlaying()) {
      voicePlayer.stop();
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // Updates the shared index first, because refreshVoiceInfo and any later voice-button click
    // read it.
    currentIndex = position;
    refreshVoiceInfo();
    String txt = String.format("%s/%s", position + 1, picItems.size());
    titleText.setText(txt);
    // Playback belongs to the page just left, so it stops when another page is selected.
    if (voicePlayer.isPlaying()) {
      voicePlayer.stop();
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_study_case: {
        showPopup(new WeaknessAdapter(weaknessItems));
        break;
      }
      case R.id.button_voice_info:
        // The voice popup opens only when the current page has at least one note. An empty list
        // does nothing.
        if (picItems.get(currentIndex).teachervoice.size() != 0) {
          showPopup(new VoiceAdapter(picItems.get(currentIndex).teachervoice));
        }
        break;
      default:
        break;
    }
  }

  /**
   * Builds a new full-width, wrap-height popup (-1 and -2 are MATCH_PARENT and WRAP_CONTENT) whose
   * vertical list uses the given adapter, and anchors it under the title bar. Each call replaces
   * the popup held in the field.
   */
  private void showPopup(RecyclerView.Adapter adapter) {
    View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.student_note_voice_pop_list, null);
    popup = new PopupWindow(contentView, -1, -2);
    // Being focusable and touchable outside, together with a non-null background, lets a tap
    // outside or the back key dismiss the popup.
    popup.setFocusable(true); //设置为可获得焦点
    popup.setOutsideTouchable(true);
    ColorDrawable cd = new ColorDrawable(0x0b000000); //设置背景颜色透明，也可以添加个图片背景
    popup.setBackgroundDrawable(cd);
    popup.setAnimationStyle(R.style.popupDialog);
    RecyclerView voiceListView = (RecyclerView) contentView.findViewById(R.id.voice_list_rv);
    voiceListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
        LinearLayoutManager.VERTICAL, false));
    voiceListView.setAdapter(adapter);
    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
      }
    });
    View parentView = findViewById(R.id.student_title_layout);
    popup.showAsDropDown(parentView, 0, 0);
  }

  /**
   * Creates a fresh PictureFragment per position and hands it the page's item under
   * "FORWARD_DATA". The state adapter may destroy off-screen fragments and rebuild them through
   * getItem.
   */
  private static class PicPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<PicAndVoiceItem> dataList = new ArrayList<>();

    public PicPagerAdapter(FragmentManager fm, List<PicAndVoiceItem> dataList) {
      super(fm);
      if(dataList != null) {
        // Copies the items so the page count does not follow later changes to the caller's list. A
        // null list gives zero pages.
        this.dataList.addAll(dataList);
      }
    }

    @Override
    public Fragment getItem(int position) {
      PictureFragment fragment = new PictureFragment();
      Bundle args = new Bundle();
      args.putSerializable("FORWARD_DATA", dataList.get(position));
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public int getCount() {
      return dataList.size();
    }
  }

  class VoiceViewHolder extends RecyclerView.ViewHolder {
    public TextView indexText;
    public TextView timeText;
    public ImageView animationImage;
    public View groupView;
    public ImageView removeImage;

    public VoiceViewHolder(View itemView) {
      super(itemView);
      indexText = (TextView)itemView.findViewById(R.id.voice_index_tv);
      timeText = (TextView)itemView.findViewById(R.id.voice_time);
      animationImage = (ImageView)itemView.findViewById(R.id.voice_ani);
      groupView = itemView.findViewById(R.id.voice_view_group);
      removeImage = (ImageView)itemView.findViewById(R.id.remove_voice_iv);
    }
  }

  /**
   * Lists one page's voice notes as numbered rows whose bar width grows with the note's length. A
   * tap is handed to VoiceItemClickListener with the row position and holder.
   */
  class VoiceAdapter extends RecyclerView.Adapter<VoiceViewHolder> {

    private List<VoiceItem> voices;

    public VoiceAdapter(List<VoiceItem> voices) {
      this.voices = voices;
    }

    @Override
    public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_item_voice_pop, null);
      return new VoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VoiceViewHolder holder, final int i) {
      VoiceItem item = voices.get(i);
      // Rows are numbered from 1, and the length is shown in seconds followed by a double-quote
      // mark.
      holder.indexText.setText(String.format("%d.", i + 1));

      holder.timeText.setText(String.format("%d\"", item.time));
      // This list is read-only, so the remove icon is hidden but still takes its space.
      holder.removeImage.setVisibility(View.INVISIBLE);
      holder.groupView.setOnClickListener(new VoiceItemClickListener(this, i, holder));

      ViewGroup.LayoutParams params = holder.groupView.getLayoutParams();
      // Width scales with length in minutes and is clamped. A 5 s note (0.083) gets screenWidth/6.
      // A 30 s note on a 1080 px screen gets 540 px. A 90 s note (1.5) is capped at 5/6 of the
      // width, which is 900 px.
      float time = item.time / 60f;
      if (time < 0.17) {
        params.width = AppContext.screenWidth / 6;
      } else if (time > 1) {
        params.width = AppContext.screenWidth / 6 * 5;
      } else {
        params.width = (int) (time * AppContext.screenWidth);
      }
      holder.groupView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
      return voices == null ? 0 : voices.size();
    }
  }

  /**
   * Shows how many voice notes the current page has. The voice area is hidden when the list, the
   * page item or its voices are null, and also when the count is 0. For example, 3 notes show "3",
   * and none hides both views.
   */
  final void refreshVoiceInfo() {
    if (picItems == null || picItems.get(currentIndex) == null || picItems.get(currentIndex).teachervoice == null) {
      layoutVoiceInfo.setVisibility(View.GONE);
      return;
    }
    int voiceCount = picItems.get(currentIndex).teachervoice.size();
    voiceCountText.setVisibility(voiceCount > 0 ? View.VISIBLE : View.GONE);
    layoutVoiceInfo.setVisibility(voiceCount > 0 ? View.VISIBLE : View.GONE);
    voiceCountText.setText(String.valueOf(voiceCount));
  }

  /**
   * Fills the study-case popup with one text row per knowledge point, reading only each Content's
   * text.
   */
  private class WeaknessAdapter extends RecyclerView.Adapter<WeaknessViewHolder> {

    private List<Content> weaknessItems;

    public WeaknessAdapter(List<Content> me) {
      this.weaknessItems = me;
    }

    @Override
    public WeaknessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_select_weakness, null);
      return new WeaknessViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WeaknessViewHolder holder, final int position) {
      Content item = weaknessItems.get(position);

      holder.weaknessText.setText(item.text);
    }

    @Override
    public int getItemCount() {
      return weaknessItems == null ? 0 : weaknessItems.size();
    }
  }

  private class WeaknessViewHolder extends RecyclerView.ViewHolder {

    TextView weaknessText;


    public WeaknessViewHolder(View view) {
      super(view);
      weaknessText = (TextView) view.findViewById(R.id.weakness_content);
    }
  }
}
