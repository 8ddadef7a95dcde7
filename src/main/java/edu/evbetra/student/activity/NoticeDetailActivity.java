/*
 * Shows a single notice passed in by the caller: the sender's header, a list of voice clips, and a
 * web view with the notice images and text. loadIntentData deserialises the notice and creates the
 * audio player, and setupViews then builds every section from that notice, so it needs
 * loadIntentData to have run first. Tapping a clip plays its URL through the shared player, which
 * is paused, resumed and released along with the activity's lifecycle.
 */
package edu.evbetra.student.activity;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.VoiceAdapter;
import edu.evbetra.student.util.AnswerSessionTracker;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.HtmlBuilder;
import edu.evbetra.student.model.DateTime;
import edu.evbetra.student.model.output.TpNoticeInfo;
import edu.evbetra.student.view.CollectionItemDecoration;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NoticeDetailActivity extends BaseActivity2 implements VoiceAdapter.OnVoiceClickListener {
    private TpNoticeInfo.TpNoticeItem.NoticesBean notice;
    private AnswerSessionTracker audioPlayer;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_notice_detail;
    }

    @Override
    protected void setupViews() {
        bindHeader();
        initVoiceList();
        loadNoticeContent();
    }

    private void loadNoticeContent(){
        WebView webView = (WebView)findViewById(R.id.webview);
        HtmlBuilder buffer = new HtmlBuilder();
        // The page is built as one string: a UTF-8 head with the notice stylesheet, then one
        // container div per image, then the text as a styled paragraph.
        buffer.begin().charset("UTF-8").meta().stylesheet("notice.css").endHead().beginBody();

        for(String url : notice.getImages()){
            buffer.openTag("div", "notice_image_container").image(url, "notice_image", "").closeTag("div");
        }
        String html = buffer.element("p", notice.getText(), "notice_content", "").end().build();

        // The asset base URL makes the relative notice.css link resolve inside the app's formula
        // asset folder.
        webView.loadDataWithBaseURL("file:///android_asset/formula/", html, "text/html", "utf-8", null);
    }

    private void initVoiceList() {
        RecyclerView rvVoice = (RecyclerView) findViewById(R.id.rv_voice);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvVoice.setLayoutManager(linearLayoutManager);
        CollectionItemDecoration decoration = new CollectionItemDecoration(this, 1);
        // Each clip row gets an inset of 16dp on the left and 8dp above and below, with no divider
        // after the last row.
        decoration.setMargin(new Rect(getResources().getDimensionPixelOffset(R.dimen.dimen_dp_16),
                getResources().getDimensionPixelOffset(R.dimen.dimen_dp_8), 0,
                getResources().getDimensionPixelOffset(R.dimen.dimen_dp_8)));
        decoration.setShowLastDivider(false);
        rvVoice.addItemDecoration(decoration);

        VoiceAdapter voiceAdapter = new VoiceAdapter(notice.getVoices());
        voiceAdapter.setOnVoiceClickListener(this);
        rvVoice.setAdapter(voiceAdapter);
    }

    private void bindHeader(){
        if(!TextUtils.isEmpty(notice.avatar_url)) {
            ((SimpleDraweeView)findViewById(R.id.sdv_icon)).setImageURI(notice.avatar_url);
        }
        ((TextView)findViewById(R.id.tv_name)).setText(notice.createrrealname);
        ((TextView)findViewById(R.id.tv_subject)).setText(notice.subject_name);
        ((TextView)findViewById(R.id.tv_time)).setText(formatTime(notice.createtime));
    }

    private String formatTime(String time){
        DateTime dateTime = CollectionUtils.parseDateTime(time);
        // Calendar months start at 0, so the parsed month is shifted down by one; the unshifted
        // month is still the one printed below.
        Calendar calendar = new GregorianCalendar(dateTime.year, dateTime.month - 1, dateTime.day);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is used directly as the index,
        // so the weeks array needs at least eight entries and index 0 is never read.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        String payload = getResources().getString(R.string.notice_detail_time_format);
        String[] weeks = getResources().getStringArray(R.array.weeks);
        // The format string receives year, month, day, weekday name, hour and minute in that
        // order.
        return String.format(payload, dateTime.year, dateTime.month, dateTime.day, weeks[week], dateTime.hour, dateTime.minute);
    }

    @Override
    protected void setupTitle() {
        ((TextView)findViewById(R.id.student_title_content)).setText(R.string.notice_detail);
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadIntentData() {
        notice = (TpNoticeInfo.TpNoticeItem.NoticesBean)getIntent().getSerializableExtra("FORWARD_DATA");
        audioPlayer = new AnswerSessionTracker();
    }

    @Override
    public void onVoiceClick(int position, View view, TpNoticeInfo.ContentBean.VoiceBean notice) {
        audioPlayer.play(view, notice.url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources when the screen is destroyed.
        audioPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and resuming in onResume keeps audio from playing while the screen is
        // hidden.
        audioPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        audioPlayer.resume();
    }
}
