/*
 * Fetches a knowledge point's explanation and videos from the knowledge API and shows the
 * description, a membership prompt or cover, and a video player with an optional chooser grid.
 * loadData binds the views and calls onPlayerReady, which builds the request from the kpid and
 * subjectId read in initViews and runs fetchVideo. The response sets the view rights stored in
 * MemberManager, the first lesson's description and title, and, when viewing is allowed, the
 * parsed video list that feeds the player helper and initVideoList. selectedIndex and videoUrl are
 * shared between the fetch and the grid's click handler, so a repeated fetch reselects the user's
 * choice.
 */
package edu.evbetra.student.module.task.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.adapter.VideoListAdapter;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.MemberProxy;
import edu.evbetra.student.module.knowledge.api.input.FetchVideoExplanationInput;
import edu.evbetra.student.module.knowledge.api.response.StudentVideoAnalysisInfo;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.video.ViewCountWatchReport;
import edu.evbetra.student.module.main.ui.BaseVideoActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.ResponseSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class StudentVideoExplanationActivity extends BaseVideoActivity implements View.OnClickListener {

    private int subjectId;

    private String kpid;
    private String knowledgeName;
    private String videoUrl;
    /**
     * Mirrors the last state reported by the video helper's fullscreen callback.
     */
    private boolean isFullscreen;

    /**
     * Position handed back to the player in onResume; it starts at 0 and only the back button
     * updates it.
     */
    private int savedPosition;
    /**
     * Index of the video picked in the grid; -1 means none, so a fetch selects the first video
     * instead.
     */
    private int selectedIndex = -1;
    private TextView titleView;
    private UniversalVideoView videoView;
    private View withoutVideoView;
    private ImageView clickView;

    private ViewCountWatchReport videoHelper;
    private List<VideoInfo> videoList;
    private VideoListAdapter videoListAdapter;
    private MemberProxy knowledgeApi;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_video_explanation;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // savedPosition is taken from the player only when videoView exists and its
                // isPlaying() check passes; onResume hands it back through seekTo().
                if (videoView != null && videoView.isPlaying()) {
                    savedPosition = videoView.getCurrentPosition();
                    videoView.pause();
                }
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.student_title_content);
        // knowledgeName comes from initViews, which has to have run for the title to be set.
        title.setText(knowledgeName);
    }

    @Override
    protected void loadData() {
        super.loadData();

        findViewById(R.id.homework_detail_float_back).setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.title_name);
        withoutVideoView = findViewById(R.id.without_video_view);
        clickView = (ImageView) findViewById(R.id.click_view);
        clickView.setOnClickListener(this);
        // Subject cover shown when the user may not view the videos; its clicks go to onClick.
        clickView.setBackgroundResource(SubjectManager.getInstance().getCoverResId(subjectId, true));

        // The fetch starts only after the views that the response handler touches are bound.
        onPlayerReady();
    }

    @Override
    protected void initViews() {
        kpid = getIntent().getStringExtra("kpid");
        knowledgeName = getIntent().getStringExtra("knowledge_name");
        subjectId = getIntent().getIntExtra("subjectid", -1);
        // The extra key here is "subjectid"; a missing value (-1) falls back to the subject
        // currently chosen in SubjectManager.
        if (subjectId == -1) {
            subjectId = SubjectManager.getInstance().getCurrentSubjectId();
        }

        // Created once and cleared before each parse, so a repeated fetch replaces the entries
        // rather than appending to them.
        videoList = new ArrayList<>();
        knowledgeApi = new MemberProxy(getHostActivity());
    }

    @Override
    public UniversalVideoView getVideoView() {
        return videoView;
    }

    @Override
    protected void onPlayerReady() {
        FetchVideoExplanationInput input = new FetchVideoExplanationInput();
        input.kpid = kpid;
        input.subjectid = subjectId;
        fetchVideo(input);
    }

    @Override
    protected boolean isVideoEnabled() {
        return true;
    }

    private void fetchVideo(FetchVideoExplanationInput input) {
        // The spinner is dismissed on every outcome: directly at the top of onNext, and through
        // showFetchError on failures.
        showLoading(R.string.loading);
        ApiProvider.getKnowLedgeApi().fetchVideoExplanation(input.toMap()).subscribe(new ResponseSubscriber<StudentVideoAnalysisInfo>() {
            @Override
            public void onNext(StudentVideoAnalysisInfo analysisInfo) {
                dismissLoading();
                // When handleRetCode reports it handled the code, nothing else here runs;
                // otherwise any nonzero retcode is shown as a fetch failure.
                if (AppUtils.handleRetCode(getApplicationContext(), analysisInfo.retcode)) {
                    return;
                }

                if (analysisInfo.retcode != 0) {
                    showFetchError();
                    return;
                }

                // The rights are stored in MemberManager so onClick can later decide whether to
                // open the purchase dialog.
                MemberManager.getInstance().setPrivileges(analysisInfo.couldview, analysisInfo.couldtry);
                // couldview 0 shows the clickable cover and hides the explanation container;
                // showExplanation below sets the container visible again whenever the description
                // is not empty.
                if (analysisInfo.couldview == 0) {
                    clickView.setVisibility(View.VISIBLE);
                    findViewById(R.id.sv_container).setVisibility(View.GONE);
                } else {
                    clickView.setVisibility(View.GONE);
                    findViewById(R.id.sv_container).setVisibility(View.VISIBLE);
                }


                //解析上面的视频地址
                final List<StudentVideoAnalysisInfo.Lessons> lessons = analysisInfo.lessons;
                if (lessons != null && lessons.size() > 0) {
                    // Only the first lesson is used; an empty or missing lesson list closes the
                    // screen with a toast instead.
                    StudentVideoAnalysisInfo.Lessons lesson = lessons.get(0);
                    String knowledgedesc = lesson.knowledgedesc;
                    showExplanation(knowledgedesc, analysisInfo.couldview == 1, analysisInfo.couldtry == 1);
                    titleView.setText(lesson.name);

                    // Videos are parsed only when viewing is allowed; otherwise the cover and
                    // member prompt stay as set above.
                    if (analysisInfo.couldview != 0) {
                        //解析下面的视频数据
                        try {
                            videoList.clear();
                            // videoobjlist is a JSON array string whose elements each need string
                            // fields title and url; a missing field makes getString throw, and the
                            // catch below reports a fetch failure.
                            JSONArray jsonArray = new JSONArray(lesson.videoobjlist);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                VideoInfo videoInfo = new VideoInfo();
                                videoInfo.title = jsonArray.getJSONObject(i).getString("title");
                                videoInfo.url = jsonArray.getJSONObject(i).getString("url");
                                videoInfo.selected = false;
                                videoList.add(videoInfo);
                            }

                            if (videoList.size() > 0) {
                                //初始化video
                                if (-1 != selectedIndex) {
                                    videoUrl = videoList.get(selectedIndex).url;
                                    videoList.get(selectedIndex).selected = true;
                                } else {
                                    videoUrl = videoList.get(0).url;
                                    videoList.get(0).selected = true;
                                }
                                // The helper must exist before createVideoHolder receives it;
                                // afterwards it gets the returned holder and the full list.
                                initVideoHelper();
                                View videoHolder = findViewById(R.id.video_part);
                                com.universalvideoview.VideoHolder holder = AppUtils.createVideoHolder(videoHolder, videoHelper, videoUrl, subjectId);
                                videoView = holder.videoView;
                                videoHelper.setVideoHolder(holder);
                                videoHelper.setVideos(videoList);

                                initVideoList();
                            }
                        } catch (Exception e) {
                            showFetchError();
                        }
                    }
                } else {
                    // With no lessons there is nothing to show: the cover stops reacting to
                    // clicks, the video areas are hidden and the activity closes after a toast.
                    clickView.setOnClickListener(null);
                    findViewById(R.id.video_part).setVisibility(View.GONE);
                    findViewById(R.id.without_video_view).setVisibility(View.GONE);
                    ToastUtils.showToast(getApplicationContext(), R.string.have_no_weak_video);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                showFetchError();
            }
        });
    }

    private void showExplanation(String explanation, boolean couldview, boolean couldtry) {
        final TextView explanationView = (TextView) findViewById(R.id.explanation_text);
        // An empty description hides the whole container, whatever the viewing rights.
        if (!TextUtils.isEmpty(explanation)) {
            findViewById(R.id.sv_container).setVisibility(View.VISIBLE);

            if (couldview) {
                // 可查看,显示解析内容
                AppUtils.setFormulaText(explanationView, explanation);
                findViewById(R.id.ll_no_member).setVisibility(View.GONE);
                explanationView.setVisibility(View.VISIBLE);
            } else {
                // 不可查看,显示会员提示
                findViewById(R.id.ll_no_member).setVisibility(View.VISIBLE);
                explanationView.setVisibility(View.GONE);
                TextView textView = (TextView) findViewById(R.id.tv_member);
                // couldtry picks the prompt text and color; its negation goes to bindViewClicks,
                // as onClick passes the negated canTry() to the purchase dialog.
                if (couldtry) {
                    textView.setText(R.string.free_try);
                    textView.setTextColor(getResources().getColor(R.color.shape_color_yellow));
                } else {
                    textView.setText(R.string.check_member);
                    textView.setTextColor(getResources().getColor(R.color.class_line_chart_red));
                }
                bindViewClicks(subjectId, !couldtry, findViewById(R.id.ll_member));
            }
        } else {
            findViewById(R.id.sv_container).setVisibility(View.GONE);
        }
    }

    private void showFetchError() {
        // Used by onError, by a nonzero retcode and by a parse failure, so each of those paths
        // also clears the loading spinner.
        dismissLoading();
        ToastUtils.showToast(getApplicationContext(), R.string.fetch_video_failed);
    }

    private void initVideoHelper() {
        // Created once with the tag "weakknowledge"; during fullscreen the no-video view and the
        // title bar are hidden, and both return when fullscreen ends.
        if (videoHelper == null) {
            videoHelper = new ViewCountWatchReport(subjectId, "weakknowledge") {
                @Override
                public void onFullscreenChanged(boolean full) {
                    super.onFullscreenChanged(full);
                    isFullscreen = full;
                    if (full) {
                        withoutVideoView.setVisibility(View.GONE);
                        findViewById(R.id.student_title_layout).setVisibility(View.GONE);
                    } else {
                        withoutVideoView.setVisibility(View.VISIBLE);
                        findViewById(R.id.student_title_layout).setVisibility(View.VISIBLE);
                    }

                }
            };
        }
    }

    private void initVideoList() {
        View videoListContent = findViewById(R.id.video_view_group);
        // The chooser grid appears only for two or more videos; a single video plays without one.
        if (videoList != null && videoList.size() > 1) {
            videoListContent.setVisibility(View.VISIBLE);
            InnerGridView listView = (InnerGridView) findViewById(R.id.video_list);
            videoListAdapter = new VideoListAdapter(videoList);
            listView.setAdapter(videoListAdapter);
            // Restores the highlight for a choice made before a repeated fetch.
            if (-1 != selectedIndex) {
                videoListAdapter.setSelectedPosition(selectedIndex);
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The choice is stored in videoUrl and selectedIndex so a later fetch
                        // reselects it; then the adapter highlight and the helper's current video
                        // follow the clicked position.
                        videoUrl = videoList.get(position).url;
                        selectedIndex = position;
                        VideoListAdapter adapter = (VideoListAdapter) parent.getAdapter();
                        adapter.setSelectedPosition(position);
                        if (videoHelper != null) {
                            videoHelper.selectVideo(position);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            videoListContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_view:
                // Only users without view rights get the dialog; its second argument is true when
                // they may not try either.
                if (!MemberManager.getInstance().canView()) {
                    knowledgeApi.showPurchaseDialog(subjectId, !MemberManager.getInstance().canTry());
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (videoView != null) {
            // Returns the player to savedPosition, which stays 0 unless the back button recorded a
            // position.
            videoView.seekTo(savedPosition);
        }
    }
}
