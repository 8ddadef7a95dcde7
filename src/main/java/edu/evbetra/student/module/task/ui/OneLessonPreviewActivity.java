/*
 * Shows the preview of a lesson inside a homework task: the task's videos in a player with an
 * optional grid for switching between them, the task name, description, suggested time, knowledge
 * text, a per-type question count, and a homework button. initViews reads the task info, task
 * detail and hide flag from the intent and builds the watch reporter, which marks each finished
 * video in watchedFlags. loadData then builds the player, binds the texts and wires the button.
 * For an unfinished task the button stays grey and refuses to open the exercise until
 * isAllVideosWatched finds every flag set; for a finished task it opens a detail screen. After
 * starting the next screen the button finishes this activity.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;
import com.universalvideoview.VideoHolder;

import edu.evbetra.library.adapter.VideoListAdapter;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseVideoActivity;
import edu.evbetra.student.module.main.video.ShareLessonWatchReport;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkDetailProvider;
import edu.evbetra.student.utils.HomeworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 一节微课程预习
 */
public class OneLessonPreviewActivity extends BaseVideoActivity {

    private TaskInfo taskInfo;
    /**
     * Videos parsed from the task detail; watchedFlags holds one entry per video in the same
     * order, all false at start.
     */
    private List<VideoInfo> videoList;
    // marke whether the specified video had been watched
    List<Boolean> watchedFlags;
    /**
     * 视频高度参数
     */
    private int videoViewHeight;

    private TaskDetailInfoOutput taskDetail;

    /**
     * When true the homework button is hidden for a finished task and again after leaving
     * fullscreen.
     */
    private boolean hideHomework;

    // 播放状态改变监听
    com.universalvideoview.VideoPlayHelper videoController;

    private UniversalVideoView videoView;
    private VideoHolder videoViewHolder;
    /**
     * -1 means no video has been picked; loadData then plays and marks the first one.
     */
    private int selectedVideoIndex;
    private VideoListAdapter videoListAdapter;
    private boolean isVideoPlaying;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_lesson_preview;
    }

    /**
     * Only recolours the button; clicks still arrive, and the click handler re-checks
     * isAllVideosWatched.
     */
    void updateHomeworkButton(boolean enable) {
        findViewById(R.id.bt_homework).setBackgroundColor(
                getResources().getColor(enable ? R.color.colorPrimary2 : R.color.gray66));
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.homework_video_detail);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Everything below depends on the "subject" extra; without it nothing is bound.
        if (taskDetail != null) {
            final TaskDetailInfoOutput.TaskDetailInfo taskDetailInfo = taskDetail.task_detail_info;
            View videoGroup = findViewById(R.id.video_part);
            if (AppUtils.isEmpty(videoList)) {
                ToastUtils.showToast(this, R.string.one_lesson_video_error);
            }
            if (videoList.size() > 0) {
                String videoUrl;
                // The picked video, or the first one, is flagged selected and the player is built
                // on its URL inside video_part.
                if (-1 != selectedVideoIndex) {
                    videoUrl = videoList.get(selectedVideoIndex).url;
                    videoList.get(selectedVideoIndex).selected = true;
                } else {
                    videoUrl = videoList.get(0).url;
                    videoList.get(0).selected = true;
                }
                videoViewHolder = AppUtils.createVideoHolder(videoGroup, videoController, videoUrl, taskInfo.subjectId);

                if (videoViewHolder != null) {
                    videoView = videoViewHolder.videoView;
                    // Read only once, from the first holder that is created.
                    if (videoViewHeight == 0) {
                        videoViewHeight = videoViewHolder.videoPart.getLayoutParams().height;
                    }
                    List<String> videoUrls = new ArrayList<String>();
                    for (int i = 0; i < videoList.size(); i++) {
                        videoUrls.add(videoList.get(i).url);
                    }
                    // The controller gets every URL in list order, so selectVideo(position) can
                    // switch by index.
                    videoController.setVideoUrls(videoUrls);
                    videoController.setVideoHolder(videoViewHolder);
                    setupVideoList();
                }
            }

            bindTaskDetail();

            // The knowledge text is rendered as an HTML page whose base URL is the formula assets
            // folder, so relative asset references resolve.
            if (!TextUtils.isEmpty(taskInfo.knowledgedesc)) {
                WebView wvSolve = (WebView) findViewById(R.id.wv_solve);
                wvSolve.loadDataWithBaseURL("file:///android_asset/formula/",
                        AppUtils.buildHtmlPage(taskInfo.knowledgedesc, null), "text/html", "utf-8", null);
            }

            final TextView doHomework = (TextView) findViewById(R.id.bt_homework);
            // Any non-zero finished value counts as done.
            final boolean hasFinished = taskDetailInfo.finished != 0;
            if (hasFinished) {
                doHomework.setVisibility(hideHomework ? View.GONE : View.VISIBLE);
                doHomework.setText(R.string.homework_detail);
            } else {
                doHomework.setText(R.string.start_homework);
                UniversalMediaController videoControl = videoViewHolder != null ? videoViewHolder.mediaController : null;
            }

            // 视频为空 同 不禁用按钮
            isAllVideosWatched();
            // The watched check above sets the starting button colour. The click handler branches
            // on hasFinished: a finished parent task (fromParent) opens HomewrokDetailActivity,
            // any other finished task opens TaskDetailActivity.
            doHomework.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (hasFinished) {//已经做过作业
                        if (taskInfo.fromParent()) {
                            intent.setClass(OneLessonPreviewActivity.this, HomewrokDetailActivity.class);
                            intent.putExtra("FORWARD_DATA", new HomeworkDetailProvider(taskDetail));
                        } else {
                            intent.setClass(OneLessonPreviewActivity.this, TaskDetailActivity.class);
                            intent.putExtra("subject", taskDetail);
                        }
                    } else {
                        // An unfinished task needs every video watched before the exercise opens.
                        if (!isAllVideosWatched()) {
                            ToastUtils.showToast(getApplicationContext(), R.string.watch_video_then_doing_homework);
                            return;
                        }
                        // 练习
                        intent.setClass(OneLessonPreviewActivity.this, DoingHomeWorkActivity.class);
                        intent.putExtra("FORWARD_DATA", HomeworkUtils.convertTaskDetail(taskDetail, taskInfo));
                    }
                    intent.putExtra("TASK_INFO", taskInfo);
                    startActivity(intent);
                    // Closes the preview, so Back from the next screen does not return here.
                    finish();
                }
            });
        }
    }

    private void bindTaskDetail() {
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(taskInfo.name);

        if (!TextUtils.isEmpty(taskDetail.task_detail_info.description)) {
            TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
            tvDesc.setText(getString(R.string.homework_desc, taskDetail.task_detail_info.description));
        } else {
            findViewById(R.id.tv_desc).setVisibility(View.GONE);
        }
        // The suggested time is truncated to whole minutes, e.g. 12.7 becomes 12.
        int minute = Double.valueOf(taskDetail.task_detail_info.suggestspendtime).intValue();
        ((TextView) findViewById(R.id.tv_suggest_time))
                .setText(getString(R.string.suggest_time_new, minute));

        final QuestionType questionTypes = AppState.getLoginResponse().questionType;
        StringBuilder stringBuilder = new StringBuilder();
        int count = 0;
        // Keys are question-type codes ordered by the subject's comparator, values are the
        // question counts per type, and count sums them all.
        TreeMap<String, Integer> containerMap =
                new TreeMap<>(questionTypes.getComparator(taskDetail.subject_id.intValue()));
        // 1.构造一个覆盖所有题目的temp对象。
        for (Map.Entry<String, HashMap<String, Object>> type : taskDetail.getQuestions().entrySet()) {
            int size = type.getValue().size();
            containerMap.put(type.getKey(), size);
            count += size;

        }
        // 2.进行名称的排序。且加总日统计
        stringBuilder.append(getString(R.string.all_some_count, count));
        // Each type adds its name, its count, the 题 suffix and a comma, so counts 3 and 2 give a
        // total of 5 followed by "<name>3题,<name>2题,". The final character is then dropped when a
        // comma is present. A type named "choice" is shown with the localized choice label.
        for (Map.Entry<String, Integer> type : containerMap.entrySet()) {
            String name = questionTypes.getName(type.getKey());
            if (TextUtils.equals(name, "choice")) {
                name = getString(R.string.choice_question);
            }
            stringBuilder.append(String.format("%s%d题,", name, type.getValue()));
        }
        if (stringBuilder.indexOf(",") != -1)
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        ((TextView) findViewById(R.id.tv_question_summary)).setText(stringBuilder.toString());
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        taskDetail = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");
        hideHomework = intent.getBooleanExtra("status", false);
        // Parsed before the flags below, whose size follows it.
        videoList = HomeworkUtils.parseVideoList(taskDetail.videoobjlist);

        watchedFlags = new ArrayList<>();
        int size = videoList.size();
        for (int i = 0; i < size; i++) {
            watchedFlags.add(false);
        }

        selectedVideoIndex = -1;

        // Reporter for the task's resource. While fullscreen it hides the homework button and
        // no_video; afterwards it restores them, keeping the button hidden if hideHomework is set.
        videoController = new ShareLessonWatchReport(taskInfo.resourceid, (int) taskInfo.subjectId) {
            @Override
            public void onFullscreenChanged(boolean visible) {
                super.onFullscreenChanged(visible);
                if (visible) {
                    findViewById(R.id.bt_homework).setVisibility(View.GONE);
                    findViewById(R.id.no_video).setVisibility(View.GONE);
                    isVideoPlaying = true;
                } else {
                    findViewById(R.id.bt_homework).setVisibility(hideHomework ? View.GONE : View.VISIBLE);
                    findViewById(R.id.no_video).setVisibility(View.VISIBLE);
                    isVideoPlaying = false;
                }
            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                super.onCompletion(mediaPlayer);
                // 标记当前视频已看完
                if (videoList.size() != 1 && selectedVideoIndex != -1) {
                    if (videoList.size() > 1 && selectedVideoIndex >= 0 && selectedVideoIndex < videoList.size()) {
                        watchedFlags.set(selectedVideoIndex, true);
                    }
                } else {
                    watchedFlags.set(0, true);
                }
                // Recolours the button as soon as the last unwatched video completes.
                isAllVideosWatched();
            }
        };
    }

    @Override
    public UniversalVideoView getVideoView() {
        // Null until loadData has built a holder.
        return videoView;
    }


    private void setupVideoList() {
        View videoListGroup = findViewById(R.id.video_view_group);
        // The picker grid shows only for two or more videos.
        if (videoList != null && videoList.size() > 1) {
            videoListGroup.setVisibility(View.VISIBLE);
        } else {
            videoListGroup.setVisibility(View.GONE);
            return;
        }

        InnerGridView innerGridView = (InnerGridView) findViewById(R.id.video_list);
        videoListAdapter = new VideoListAdapter(videoList);
        innerGridView.setAdapter(videoListAdapter);

        // Restores an earlier pick when the grid is rebuilt.
        if (-1 != selectedVideoIndex) {
            videoListAdapter.setSelectedPosition(selectedVideoIndex);
        }

        innerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedVideoIndex = position;
                    VideoListAdapter dataAdapter = (VideoListAdapter) parent.getAdapter();
                    dataAdapter.setSelectedPosition(position);
                    // A cover is shown while switching, and after 1 s it is hidden together with
                    // imageBg; exceptions while switching are ignored.
                    videoViewHolder.background.setVisibility(View.VISIBLE);
                    videoController.selectVideo(position);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (videoViewHolder.background != null) {
                                videoViewHolder.background.setVisibility(View.GONE);
                                videoViewHolder.imageBg.setVisibility(View.GONE);
                            }
                        }
                    }, 1000);
                } catch (Exception e) {

                }
            }
        });
    }

    boolean isAllVideosWatched() {
        // A finished task passes without touching the button colour. With no videos the button is
        // enabled; otherwise the first false flag greys the button and returns false.
        if (taskDetail.task_detail_info.finished != 0) {
            return true;
        }

        if (!AppUtils.isEmpty(videoList)) {
            for (boolean watched : watchedFlags) {
                if (!watched) {
                    updateHomeworkButton(false);
                    return false;
                }
            }
        }

        updateHomeworkButton(true);

        return true;
    }
}
