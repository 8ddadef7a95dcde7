/*
 * Shows the explanation for one knowledge point. On every resume it requests the explanation using
 * the kpid and subject id from the launching intent, then fills in the topic title, the HTML
 * explanation text and, when there is more than one video, a grid of videos that switches the
 * UniversalVideoView's source. Before display, the HTML goes through replaceUnderlineWithBlank,
 * which turns underlined spans that are not word-like into blanks. A failed request or a non-zero
 * error code shows a toast and closes the screen. A tap on the click_view overlay can start a
 * two-step membership check that may open the member list or the member order screen.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.adapter.VideoGridAdapter;
import edu.evbetra.library.util.HtmlTextParser;
import edu.evbetra.library.util.ToastUtils;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.student.R;
import edu.evbetra.student.helper.VideoPlayerController;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.net.ApiSubscriber;
import edu.evbetra.student.model.FetchVideoExplanationInput;
import edu.evbetra.student.model.MemberState;
import edu.evbetra.student.model.QueryStuMemberStateInput;
import edu.evbetra.student.model.QueryStuOneSubMemberInput;
import edu.evbetra.student.model.StudentMemberResponse;
import edu.evbetra.student.model.StudentVideoExplanation;
import edu.evbetra.student.model.StudentVideoExplanationResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudentVideoExplanationActivity extends BaseVideoActivity implements View.OnClickListener {

    /**
     * Read from the "kpid" extra and sent as the kpid of every explanation request.
     */
    private String knowledgePointId;
    private String knowledgeName;
    /**
     * Subject id from the "subjectid" extra, -1 when absent; it is used for the explanation
     * request, the player controller and both membership queries.
     */
    int subjectId;

    UniversalVideoView videoView;
    TextView titleName;
    TextView explanationText;
    View withoutVideoView;
    View clickView;

    List<VideoInfo> videoList;
    private VideoGridAdapter videoListAdapter;
    /**
     * Grid position of the chosen video, or -1 when none has been chosen; it is copied onto each
     * new adapter built by refreshVideoList.
     */
    int selectedVideoIndex = -1;
    String currentUrl;
    VideoPlayerController weakKnowledgeTask;

    boolean videoReady;
    int seekPosition;

    /**
     * A click on click_view starts the membership query only while this equals
     * MEMBER_STATUS_WITHOUT; the initial MEMBER_STATUS_UNKNOWN does nothing.
     */
    int memberStatus = MEMBER_STATUS_UNKNOWN;

    private static final int MEMBER_STATUS_WITHOUT = 0;
    private static final int MEMBER_STATUS_UNKNOWN = -1;
    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        knowledgePointId = intent.getStringExtra("kpid");
        subjectId = intent.getIntExtra("subjectid", -1);
        knowledgeName = intent.getStringExtra("knowledge_name");

        // Starts non-null, but is later replaced by the server's list, which may be null.
        videoList = new ArrayList<VideoInfo>();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_video_explanation;
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.student_title_content);
        titleView.setText(knowledgeName);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.homework_detail_float_back).setVisibility(View.GONE);
        titleName = (TextView) findViewById(R.id.title_name);
        videoView = (UniversalVideoView) findViewById(R.id.video_id);
        withoutVideoView = findViewById(R.id.without_video_view);
        explanationText = (TextView) findViewById(R.id.explanation_text);

        clickView = findViewById(R.id.click_view);
        clickView.setOnClickListener(this);
    }

    /**
     * Null or empty content returns early, so the TextView keeps its earlier text. Otherwise the
     * underline pass runs first, and the result is parsed as HTML with a URL getter that returns
     * each source string unchanged.
     */
    private void setExplanationText(TextView v, String content){
        if (TextUtils.isEmpty(content))
            return;
        String replaced = replaceUnderlineWithBlank(content);
        CharSequence text = HtmlTextParser.fromHtml(replaced, new HtmlTextParser.VideoUrlGetter() {
            @Override
            public String getUrl(String oriString) {
                return oriString;
            }

        }, null);
        v.setText(text);
    }

    // Replaces underlined text that is not plain letters, digits or CJK with a run of underscores
    private String replaceUnderlineWithBlank(String str){
        StringBuilder resultBuilder = new StringBuilder();
        int startIndex = str.indexOf("<u>");
        int endIndex = str.indexOf("</u>");
        // Measured from the start of "<u>" to the start of "</u>", so it counts the three tag
        // characters plus the enclosed text. For example, "<u>ab c</u>" gives 7, and 7/6+1 = 2
        // underscores.
        int length = endIndex - startIndex;
        // With no "<u>" left, the string comes back unchanged, which ends the recursion.
        if(startIndex == -1){
            if(!TextUtils.isEmpty(resultBuilder.toString())){
                return resultBuilder.toString();
            }else{
                return str;
            }
        }else{
            // Takes the text from the opening tag up to, but not including, the first "</u>"; both
            // tags are then stripped so only the enclosed text is tested.
            String oldString = str.substring(startIndex,endIndex);
            oldString = oldString.replace("<u>","");
            oldString = oldString.replace("</u>","");
            // The enclosed text counts as a word only if it is one or more ASCII letters, digits
            // or CJK ideographs. A space, punctuation or any other character makes it a blank.
            Pattern pattern = Pattern.compile("^[a-z0-9A-Z\\u4e00-\\u9fa5]+$");
            Matcher matcher = pattern.matcher(oldString);

            if(!matcher.matches()){
                StringBuilder underscores = new StringBuilder();
                // Empty underlined text ("<u></u>") cannot match the "+" pattern, so it reaches
                // this branch and the tag pair is dropped without any underscores.
                if (!TextUtils.isEmpty(oldString)){
                    for (int j=0;j<length/6+1;j++){
                        underscores.append("_");
                    }
                    oldString = underscores.toString();
                }
                String beforeUnderline = str.substring(0, startIndex);
                // endIndex+4 skips the four characters of "</u>".
                String afterUnderline = str.substring(endIndex+4);
                String replaced = resultBuilder.append(beforeUnderline).append(oldString).append(afterUnderline).toString();
                // The rebuilt string no longer holds the replaced tag pair, so recursing on the
                // whole string moves on to the next "<u>".
                return replaceUnderlineWithBlank(replaced);
            }else{
                // A word-like span keeps its tags. Only the text after its "</u>" is processed
                // further, so the same tag is never found again.
                return str.substring(0, endIndex + 4) + replaceUnderlineWithBlank(str.substring(endIndex + 4));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the playback position before refetching; the explanation is requested again on
        // every resume, not only the first.
        if (videoView != null){
            videoView.seekTo(seekPosition);
        }
        FetchVideoExplanationInput input = new FetchVideoExplanationInput();
        input.kpid = knowledgePointId;
        input.subjectid = subjectId;
        fetchExplanation(input);
    }

    /**
     * The request runs on the io scheduler and results arrive on the main thread, where the views
     * are updated.
     */
    private void fetchExplanation(FetchVideoExplanationInput input) {
        showLoading(R.string.loading);
        ApiClient.getInstance().fetchVideoExplanation(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StudentVideoExplanation>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors are handled the same way as a non-zero error
                        // code: the screen closes.
                        onFetchFailed();
                    }

                    @Override
                    public void onNext(StudentVideoExplanation studentVideoExplanation) {
                        hideLoading();
                        if(studentVideoExplanation.getErrorcode() != 0){
                            onFetchFailed();
                            return;
                        }
                        StudentVideoExplanationResponse response = studentVideoExplanation.getObj();
                        titleName.setText(response.getTopicname());
                        setExplanationText(explanationText, response.getKnowledge());
                        // The list is replaced before refreshVideoList so the grid reflects this
                        // response; a null list hides the grid.
                        videoList = response.getVideo();
                        initWeakKnowledge();
                        refreshVideoList();
                    }
                });
    }

    private void onFetchFailed() {
        hideLoading();
        ToastUtils.show(getApplicationContext(), R.string.fetch_video_failed);
        finish();
    }

    private void initWeakKnowledge(){
        // The controller is created once and kept across later resumes.
        if (weakKnowledgeTask == null){
            weakKnowledgeTask = new VideoPlayerController(this, subjectId, "weakknowledge") {
            };
        }
    }

    final void refreshVideoList() {
        View videosView = findViewById(R.id.video_view_group);
        // The grid appears only for two or more videos; with zero, one or a null list the whole
        // video group is hidden.
        if (videoList != null && videoList.size() > 1){
            videosView.setVisibility(View.VISIBLE);
            InnerGridView videoListGrid = (InnerGridView) findViewById(R.id.video_list);
            // A new adapter is built on each refresh, so the previous selection has to be
            // reapplied from selectedVideoIndex.
            videoListAdapter = new VideoGridAdapter(videoList);
            videoListGrid.setAdapter(videoListAdapter);
            if (-1 != selectedVideoIndex){
                videoListAdapter.setSelectedPosition(selectedVideoIndex);
            }
            videoListGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedVideoIndex = position;
                    videoListAdapter.setSelectedPosition(position);
                    currentUrl = videoList.get(position).getUrl();
                    if (videoView != null) {
                        // Switching videos always restarts playback from the beginning.
                        videoView.setVideoPath(currentUrl);
                        videoView.seekTo(0);
                    }

                }
            });

        }else{
            videosView.setVisibility(View.GONE);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_view:
                if (memberStatus == MEMBER_STATUS_WITHOUT){
                    queryMemberState(subjectId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The loading indicator shown here is hidden on error, in the non-member branch, or in
     * querySubMember's success listener.
     */
    private void queryMemberState(int subjectId) {
        showLoading(R.string.loading);
        QueryStuMemberStateInput input = new QueryStuMemberStateInput();
        input.subjectid = subjectId;
        ApiClient.getInstance().queryStuMemberState(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberState>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onNext(MemberState memberState) {
                        // A member gets a second, per-subject check through querySubMember; a
                        // non-member is sent to the member list.
                        if (Boolean.valueOf(memberState.getMember())) {
                            querySubMember(subjectId);
                        } else {
                            hideLoading();
                            Intent intent = new Intent(StudentVideoExplanationActivity.this, StuMemberListActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    final void querySubMember(int subjectId) {
        QueryStuOneSubMemberInput input = new QueryStuOneSubMemberInput();
        input.subjectid = subjectId;
        // Only the success case is handled here. A bvip of 0 opens the order screen, and any other
        // value leaves the user on this screen.
        ApiSubscriber apiSubscriber = new ApiSubscriber.Builder<StudentMemberResponse>(this, false)
                .setSuccessListener(response -> {
                    hideLoading();
                    if (response.getBvip() == 0){    /*非会员*/
                        Intent intent = new Intent(StudentVideoExplanationActivity.this, StuMemberOrderActivity.class);
                        startActivity(intent);
                    }
                }).build();
        ApiClient.getInstance().queryStuOneSubMember(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(apiSubscriber);
    }

    /**
     * Hands this screen's player to BaseVideoActivity through its overridden accessor.
     */
    @Override
    public UniversalVideoView getVideoView() {
        return videoView;
    }


}
