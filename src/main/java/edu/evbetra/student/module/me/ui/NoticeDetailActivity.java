/*
 * Displays one notice passed in as the serialized extra "FORWARD_DATA", with no network request.
 * The header shows the creator's avatar, name and subject and a time string with the weekday.
 * Voice clips are listed in a RecyclerView whose clicks route to a single VoicePlayer that follows
 * the activity's pause, resume and destroy. Images and text are rendered in a WebView page built
 * by HtmlBuilder. Each image calls back through the "stub" JavaScript bridge into onImgClicked to
 * open the picture viewer at that position.
 */
package edu.evbetra.student.module.me.ui;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.DateTime;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.main.ui.PictureViewActivity;
import edu.evbetra.student.module.me.api.response.TpNoticeInfo;
import edu.evbetra.student.module.me.ui.adapter.VoiceNoticeAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HtmlBuilder;
import edu.evbetra.student.utils.IntegralService;
import edu.evbetra.student.utils.VoicePlayer;
import edu.evbetra.student.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公告详情 (NoticeDetailActivity)
 */
public class NoticeDetailActivity extends BaseActivity implements VoiceNoticeAdapter.VoiceClickListener {

    /**
     * The only data source; every view, image and voice clip comes from this object.
     */
    private TpNoticeInfo.TpNoticeItem.NoticesBean notice;
    /**
     * One player is shared by all clips and is paused, resumed and stopped with the activity.
     */
    private VoicePlayer voicePlayer;

    private String formatTime(String time) {
        // GregorianCalendar counts months from 0, hence month - 1 (month 3 becomes index 2).
        // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday and indexes weeks directly, so position
        // 0 is never read and the array needs at least 8 entries. The displayed month is the
        // unshifted dateTime.month.
        DateTime dateTime = AppUtils.parseDateTimeWithMillis(time);
        GregorianCalendar calendar = new GregorianCalendar(dateTime.year, dateTime.month - 1, dateTime.day);
        int week = calendar.get(Calendar.DAY_OF_WEEK);

        String format = getResources().getString(R.string.notice_detail_time_format);
        String[] weeks = getResources().getStringArray(R.array.weeks);
        return String.format(format,
                dateTime.year, dateTime.month, dateTime.day, weeks[week], dateTime.hour, dateTime.minute
        );
    }

    /**
     * Called from page script through the "stub" bridge, on a WebView thread rather than the UI
     * thread. The index is the image's position in notice.getImages(), as numbered in
     * loadNoticePage.
     */
    @JavascriptInterface
    public void onImgClicked(int index) {
        // Copies the images into a new ArrayList for the viewer; the index from the page is passed
        // through unchanged.
        final List<String> images = notice.getImages();
        PictureViewActivity.start(NoticeDetailActivity.this, new ArrayList<String>() {{
            addAll(images);
        }}, index);
    }

    private void loadNoticePage() {
        WebView webView = (WebView) findViewById(R.id.webview);
        // JavaScript must be on and this activity registered as "stub" for the images' onclick
        // handlers to reach onImgClicked.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "stub");
        HtmlBuilder builder = new HtmlBuilder();
        builder.head()
                .charset("UTF-8")
                .viewport()
                .stylesheet("notice.css")
                .endHead()
                .openBody();

        List<String> images = notice.getImages();
        for (int i = 0; i < images.size(); i++) {
            // The URL is HTML-escaped so quotes or angle brackets can't break the tag. onclick
            // carries the loop index i, the same position onImgClicked looks up in getImages().
            String url = TextUtils.htmlEncode(images.get(i));
            Map<String, String> attrs = new HashMap<>();
            attrs.put("onclick", "stub.onImgClicked(" + i + ")");
            builder.openTagWithClass("div", "notice_image_container")
                    .image(url, "notice_image", "", attrs)
                    .closeTag("div");
        }
        // With this base URL, the relative "notice.css" resolves inside assets/formula. The text
        // is escaped so it shows as plain text, and null becomes an empty paragraph with id
        // notice_content.
        webView.loadDataWithBaseURL("file:///android_asset/formula/",
                builder.tagWithIds("p", TextUtils.htmlEncode(notice.getText() == null ? "" : notice.getText()), "notice_content", "").endBody().build(),
                "text/html", "utf-8", null);
    }

    private void initVoiceList() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_voice);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration theDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        // Divider padding of 16dp on the left and 8dp top and bottom, with drawing turned off.
        int leftPadding = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_16);
        int verticalPadding = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_8);
        theDecoration.setDividerPadding(new Rect(leftPadding, verticalPadding, 0, verticalPadding));
        theDecoration.setDrawEnabled(false);
        recyclerView.addItemDecoration(theDecoration);

        // The adapter reports clicks back through onVoiceClick.
        VoiceNoticeAdapter voiceNoticeAdapter = new VoiceNoticeAdapter(notice.getVoices());
        voiceNoticeAdapter.setListener(this);
        recyclerView.setAdapter(voiceNoticeAdapter);
    }

    private void bindNotice() {
        // The avatar is set only for a non-empty URL.
        if (!TextUtils.isEmpty(notice.avatar_url)) {
            ((SimpleDraweeView) findViewById(R.id.sdv_icon)).setImageURI(notice.avatar_url);
        }
        ((TextView) findViewById(R.id.tv_name)).setText(notice.createrrealname);
        ((TextView) findViewById(R.id.tv_subject)).setText(notice.subject_name);
        ((TextView) findViewById(R.id.tv_time)).setText(formatTime(notice.createtime));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_detail;
    }

    @Override
    public void onVoiceClick(int index, View view, TpNoticeInfo.ContentBean.VoiceBean voice) {
        // Hands the tapped row's view and the clip URL to the shared player.
        voicePlayer.bindSoundBar(view, voice.url);
    }

    @Override
    protected void initListeners() {
        TextView title = (TextView) findViewById(R.id.student_title_content);
        title.setText(R.string.notice_detail);
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        bindNotice();
        initVoiceList();
        loadNoticePage();
    }

    @Override
    protected void initViews() {
        notice = (TpNoticeInfo.TpNoticeItem.NoticesBean) getIntent().getSerializableExtra("FORWARD_DATA");
        if (getIntent().getBooleanExtra("REPORT_INTEGRAL",false)){
            IntegralService.getInstance().grantIntegral(IntegralService.integralRule205);
        }
        voicePlayer = new VoicePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback so audio does not outlive the screen.
        voicePlayer.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback while the screen is in the background; onResume resumes it.
        voicePlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        voicePlayer.resume();
    }
}
