/*
 * Shows a task's preview screen with its videos, summary, knowledge notes and a button leading
 * into the homework. initViews reads the task and its detail from the intent, parses the video and
 * knowledge lists, and creates the player listener; loadData relies on all of these being set.
 * loadData then builds the video holder, hands the URL list to the listener, fills the text
 * summary, picks the homework button's target and loads the knowledge HTML. selectedIndex is
 * shared between loadData, the video grid and its click handler, so a later load keeps the chosen
 * video.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.adapter.VideoListAdapter;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseVideoActivity;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.module.task.entity.Knowledge;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkDetailProvider;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TopicPreviewActivity extends BaseVideoActivity {
    private TaskInfo taskInfo;
    private TaskDetailInfoOutput detailInfo;
    private List<VideoInfo> videoList;
    /**
     * -1 means no video has been chosen; loadData then plays the first one, and a grid click
     * overwrites it with the tapped position.
     */
    private int selectedIndex;
    private VideoListAdapter videoAdapter;
    private com.universalvideoview.VideoHolder videoPart;
    private UniversalVideoView videoView;
    /**
     * Taken from the video part's layout params only while still 0, so later loads keep the first
     * height read.
     */
    private int videoHeight;
    private List<Knowledge> knowledgeList;
    /**
     * Written only by the listener's onFullscreenChanged.
     */
    private boolean fullscreen;
    /**
     * Created in initViews, then given the URL list and holder in loadData; the grid click handler
     * switches videos through it by index.
     */
    com.universalvideoview.VideoPlayHelper videoViewListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_preview;
    }

    @Override
    protected void initListeners() {

        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.homework_detail);

    }

    @Override
    protected void loadData() {
        super.loadData();
        if (detailInfo != null) {
            final TaskDetailInfoOutput.TaskDetailInfo info = detailInfo.task_detail_info;


            View video_part = findViewById(R.id.video_part);

            // With no videos the whole video part is hidden and the grid is never set up.
            if (videoList.size() > 0) {

                String urlString = "";
                // Example: selectedIndex 2 plays and marks the third video; -1 falls back to index
                // 0.
                if (-1 != selectedIndex) {
                    urlString = videoList.get(selectedIndex).url;
                    videoList.get(selectedIndex).selected = true;
                } else {
                    urlString = videoList.get(0).url;
                    videoList.get(0).selected = true;
                }

                // A null holder skips the player setup and the video grid, but the rest of the
                // screen is still filled.
                videoPart = AppUtils.createVideoHolder(video_part, videoViewListener, urlString, taskInfo.subjectId);

                if (videoPart != null) {

                    videoView = videoPart.videoView;

                    if (videoHeight == 0) {
                        videoHeight = videoPart.videoPart.getLayoutParams().height;
                    }
                    // URLs are collected in list order, so the index passed to selectVideo matches
                    // the grid position.
                    List<String> videoListString = new ArrayList<String>();
                    for (int i = 0; i < videoList.size(); i++) {
                        videoListString.add(videoList.get(i).url);
                    }

                    videoViewListener.setVideoUrls(videoListString);
                    videoViewListener.setVideoHolder(videoPart);
                    setupVideoList();
                }

            } else {
                findViewById(R.id.video_part).setVisibility(View.GONE);
            }
            // Runs whether or not there are videos.
            fillTaskDetail();
            TextView bt_homework = (TextView) findViewById(R.id.bt_homework);
            // Any nonzero finished value counts as done and changes both the label and the click
            // target.
            final boolean isFinished = info.finished != 0;
            if (isFinished) {
                bt_homework.setText(R.string.homework_detail);
            } else {
                bt_homework.setText(R.string.start_homework);
            }

            // Each target receives TASK_INFO, and this screen finishes once the next one starts,
            // so back does not return here.
            bt_homework.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (isFinished) {
                        // The parent path wraps the detail in a HomeworkDetailProvider under
                        // FORWARD_DATA; the other finished path passes the raw detail under
                        // "subject".
                        if (taskInfo.fromParent()) {
                            intent.setClass(TopicPreviewActivity.this, HomewrokDetailActivity.class);
                            intent.putExtra("FORWARD_DATA", new HomeworkDetailProvider(detailInfo));
                        } else {
                            intent.setClass(TopicPreviewActivity.this, TaskDetailActivity.class);
                            intent.putExtra("subject", detailInfo);
                        }
                    } else {
                        intent.setClass(TopicPreviewActivity.this, DoingHomeWorkActivity.class);
                        intent.putExtra("FORWARD_DATA", HomeworkUtils.convertTaskDetail(detailInfo, taskInfo));
                    }
                    intent.putExtra("TASK_INFO", taskInfo);
                    startActivity(intent);
                    finish();
                }
            });

            if (!AppUtils.isEmpty(knowledgeList)) {
                String html = HomeworkUtils.buildKnowledgeHtml(getApplicationContext(), knowledgeList);
                WebView webView = (WebView) findViewById(R.id.wv_solve);
                // The formula asset folder is the base URL, so relative references in the
                // generated HTML resolve against the app's assets.
                webView.loadDataWithBaseURL("file:///android_asset/formula/", html, "text/html", "utf-8", null);
            } else {
                // Hides both the web view and its title.
                findViewById(R.id.wv_solve).setVisibility(View.GONE);
                findViewById(R.id.tv_ky_title).setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void initViews() {

        Intent intent = getIntent();
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        detailInfo = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");

        // The serialized video list is parsed once here; loadData and the grid adapter share this
        // same list.
        videoList = HomeworkUtils.parseVideoList(detailInfo.videoobjlist);
        selectedIndex = -1;

        videoViewListener = new com.universalvideoview.VideoPlayHelper() {

            // Hide the homework button and the non-video area while the video is fullscreen
            @Override
            public void onFullscreenChanged(boolean isFullscreen) {
                super.onFullscreenChanged(isFullscreen);

                if (isFullscreen) {
                    findViewById(R.id.bt_homework).setVisibility(View.GONE);
                    findViewById(R.id.no_video).setVisibility(View.GONE);
                    fullscreen = true;
                } else {
                    findViewById(R.id.bt_homework).setVisibility(View.VISIBLE);
                    findViewById(R.id.no_video).setVisibility(View.VISIBLE);
                    fullscreen = false;
                }
            }

        };

        // An empty description yields an empty list, so loadData takes the branch that hides the
        // knowledge section; otherwise the JSON is parsed into Knowledge items.
        String description = detailInfo.task_detail_info.resource_knowledge_desc;
        if (TextUtils.isEmpty(description)) {
            knowledgeList = new ArrayList<Knowledge>();
        } else {
            knowledgeList = JsonUtils.fromJsonList(description, new TypeToken<List<Knowledge>>() {
            }.getType());
        }

    }

    /**
     * Returns null until loadData has built a holder.
     */
    @Override
    public UniversalVideoView getVideoView() {
        return videoView;
    }

    private void fillTaskDetail() {
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(taskInfo.name);

        if (!TextUtils.isEmpty(detailInfo.task_detail_info.description)) {
            TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
            tv_desc.setText(getString(R.string.homework_desc, detailInfo.task_detail_info.description));
        } else {
            findViewById(R.id.tv_desc).setVisibility(View.GONE);
        }

        TextView tv_suggest_time = (TextView) findViewById(R.id.tv_suggest_time);
        // The suggested time goes through Double.valueOf and is truncated toward zero, so 12.7 is
        // shown as 12.
        tv_suggest_time.setText(getString(R.string.suggest_time_new, Double.valueOf(detailInfo.task_detail_info.suggestspendtime).intValue()));

        // The login response's question types supply both the per-subject ordering and the display
        // names.
        QuestionType questionType = AppState.getLoginResponse().questionType;

        StringBuilder answerStringBuilder = new StringBuilder();

        int qCount = 0;

        // Keyed by type and ordered by the subject's comparator, so type entries appear in that
        // order rather than in the order the question map iterates.
        TreeMap<String, Integer> typeCounts = new TreeMap<>(
                questionType.getComparator(detailInfo.subject_id));

        // Count the questions of each question type
        for (Map.Entry entry : detailInfo.getQuestions().entrySet()) {
            // Each value is cast to a HashMap and its size taken as that type's question count.
            // For example, types with 3 and 2 entries give a total of 5.
            int count = ((HashMap) entry.getValue()).size();
            typeCounts.put((String) entry.getKey(), count);
            qCount += count;
        }

        // The total comes first, followed by one entry per type.
        answerStringBuilder.append(getString(R.string.all_some_count, qCount));

        for (Map.Entry<String, Integer> entry : typeCounts.entrySet()) {
            String parentName = questionType.getName(entry.getKey());
            // The raw name "choice" is replaced with the localized choice-question label.
            if (TextUtils.equals(parentName, "choice")) {
                parentName = getString(R.string.choice_question);
            }
            answerStringBuilder.append(String.format("%s%d题,", parentName, entry.getValue()));
        }
        // When the text contains a comma, the last character is dropped; after the loop that
        // character is the comma ending the last type entry.
        if (answerStringBuilder.indexOf(",") != -1) {
            answerStringBuilder.deleteCharAt(answerStringBuilder.length() - 1);
        }

        TextView tv_question_summary = (TextView) findViewById(R.id.tv_question_summary);
        tv_question_summary.setText(answerStringBuilder.toString());
    }

    private void setupVideoList() {
        View video_list = findViewById(R.id.video_view_group);
        // The grid is shown only for two or more videos; a single video plays without a chooser.
        if (videoList != null && videoList.size() > 1) {
            video_list.setVisibility(View.VISIBLE);
            InnerGridView gridView = (InnerGridView) findViewById(R.id.video_list);
            videoAdapter = new VideoListAdapter(videoList);
            gridView.setAdapter(videoAdapter);
            // Restores the highlight when a video was already chosen before this load.
            if (-1 != selectedIndex) {
                videoAdapter.setSelectedPosition(selectedIndex);
            }
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    try {
                        // Stored so a later loadData starts from this video.
                        selectedIndex = position;
                        ((VideoListAdapter) parent.getAdapter()).setSelectedPosition(position);
                        // The background covers the player while the switch happens.
                        videoPart.background.setVisibility(View.VISIBLE);

                        videoViewListener.selectVideo(position);

                        // videoPart.background is shown at once, then hidden together with videoPart.imageBg
                        // after 1000 ms. The Handler uses the main looper because this runs inside
                        // a click callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The null check guards the delayed hide, which runs a second
                                // after the click.
                                if (videoPart.background != null) {
                                    videoPart.background.setVisibility(View.GONE);
                                    videoPart.imageBg.setVisibility(View.GONE);
                                }
                            }
                        }, 1000L);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            video_list.setVisibility(View.GONE);
        }
    }
}
