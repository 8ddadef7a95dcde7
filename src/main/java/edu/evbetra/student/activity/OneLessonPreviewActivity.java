/*
 * Shows a lesson task before its homework starts: the player, a grid of videos, the task
 * description, a knowledge explanation and a per-type question count. initData takes the TaskInfo
 * and TaskDetailInfoOutput from the intent, converts the videos and creates one "watched" flag per
 * video, all false. initViews plays the selected or first video and fills the text. It also sets
 * the homework button, whose colour updateHomeworkButton derives from the finished flag and the
 * watched flags.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.adapter.VideoGridAdapter;
import edu.evbetra.library.util.ToastUtils;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.model.QestionType;
import edu.evbetra.student.R;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.DataConverter;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.output.TaskDetailInfoOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OneLessonPreviewActivity extends BaseActivity {

    TaskDetailInfoOutput taskDetail;
    com.universalvideoview.VideoPlayHelper videoPlayerHelper;
    List<VideoInfo> videos;
    TaskInfo taskInfo;

    boolean isPlayerReady;
    com.universalvideoview.VideoHolder videoPlayerHolder;
    private UniversalVideoView videoView;
    private VideoGridAdapter videoAdapter;
    /**
     * One flag per entry of videos, in the same order; updateHomeworkButton goes by these flags.
     */
    List<Boolean> videoWatched;
    /**
     * -1 means no video has been chosen, so initViews starts on the first video.
     */
    int selectedIndex;
    /**
     * Recorded once from the player's original layout height and kept from then on.
     */
    private int videoViewHeight;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_one_lesson_preview;
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new BackClickListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.homework_detail);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        taskInfo = (TaskInfo)intent.getSerializableExtra("TASK_INFO");
        taskDetail = (TaskDetailInfoOutput)intent.getSerializableExtra("subject");
        // A missing detail yields an empty list, and initViews then returns before using it.
        videos = taskDetail != null ? DataConverter.toVideoList(taskDetail.videoobjlist) : new ArrayList<VideoInfo>();
        videoWatched = new ArrayList<>();

        int videoCount = videos.size();
        for (int i = 0; i < videoCount; i++) {
            videoWatched.add(false);
        }
        selectedIndex = -1;
        // taskInfo is dereferenced here, so the "TASK_INFO" extra has to be present.
        videoPlayerHelper = new VideoPlayerCallback(this, taskInfo.lessonid);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Without task detail, nothing is built; updateHomeworkButton and fillTaskInfo both read
        // taskDetail, so they must not run on this path.
        if (taskDetail == null) {
            return;
        }

        TaskDetailInfoOutput.TaskDetailInfo task = taskDetail.task_detail_info;

        View videoPart = findViewById(R.id.video_part);

        if (CollectionUtils.isEmpty(videos)) {
            ToastUtils.show(this, R.string.one_lesson_video_error);
        }

		// Example: selectedIndex -1 marks videos[0] selected and plays its url; selectedIndex 2
		// marks and plays videos[2].
		if (videos.size() > 0) {
            String currentVideo = -1 != selectedIndex ? videos.get(selectedIndex).url : videos.get(0).url;
            if (-1 != selectedIndex) {
                videos.get(selectedIndex).selected = true;
            } else {
                videos.get(0).selected = true;
            }

            videoPlayerHolder = CollectionUtils.createVideoPlayerHolder(videoPart, videoPlayerHelper, currentVideo);
            if (videoPlayerHolder != null) {
                videoView = videoPlayerHolder.videoView;
                if (videoViewHeight == 0) {
                    videoViewHeight = videoPlayerHolder.videoPart.getLayoutParams().height;
                }
                List<String> videoUrls = new ArrayList<>();
                // The url list keeps the order of videos, so an index means the same video in the
                // helper and in the grid.
                for (int i = 0; i < videos.size(); i++) {
                    videoUrls.add(videos.get(i).url);
                }
                videoPlayerHelper.setVideoUrls(videoUrls);
                videoPlayerHelper.setVideoHolder(videoPlayerHolder);

                // Runs only when a holder was created, so the grid never shows without a player.
                showVideoList();
            }
		}

        fillTaskInfo();

        if (!TextUtils.isEmpty(taskInfo.knowledgedesc)) {
            String formated = CollectionUtils.formatHtml(taskInfo.knowledgedesc, null);
            WebView webView = (WebView) findViewById(R.id.wv_solve);
            // The base URL points into the app's formula assets, so relative references in the
            // HTML load from there.
            webView.loadDataWithBaseURL("file:///android_asset/formula/", formated,"text/html", "utf-8", null);
        }

        TextView tv_homework = (TextView) findViewById(R.id.bt_homework);
        // A non-zero finished value labels the button as homework detail. Otherwise it says start
        // homework and hides the seek bar container of the media controller.
        boolean isFinished = task.finished != 0;
        if (isFinished) {
            tv_homework.setText(R.string.homework_detail);
        } else {
            tv_homework.setText(R.string.start_homework);
            UniversalMediaController mediaController = videoPlayerHolder != null ? videoPlayerHolder.mediaController : null;
            if (mediaController != null) {
                View seekBarContainer = mediaController.findViewById(R.id.ll_seekbar);
                seekBarContainer.setVisibility(View.INVISIBLE);
            }
        }
        updateHomeworkButton();
        tv_homework.setOnClickListener(new StartHomeworkClickListener(this, isFinished));
    }

    /**
     * Returns true when the task is finished, without changing the colour. An unfinished task with
     * no videos, or with every video watched, turns the button primary and returns true. Any
     * unwatched video turns it gray and returns false. Example: flags [true, false, true] give
     * gray and false.
     */
    boolean updateHomeworkButton() {
        if (taskDetail.task_detail_info.finished == 0) {
            if (!CollectionUtils.isEmpty(videos)) {
                for (boolean watched : videoWatched) {
                    if (!watched) {
                        setHomeworkButtonColor(false);
                        return false;
                    }
                }
            }
        } else {
            return true;
        }
        setHomeworkButtonColor(true);
        return true;
    }

    void setHomeworkButtonColor(boolean primaryColor) {
        // Despite its name, this holds a colour resource id, chosen by primaryColor.
        int width = primaryColor ? R.color.colorPrimary2 : R.color.gray66;
        findViewById(R.id.bt_homework).setBackgroundColor(getResources().getColor(width));
    }

    private void fillTaskInfo() {
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(taskInfo.name);
        if (!TextUtils.isEmpty(taskInfo.taskDesc)) {
            ((TextView) findViewById(R.id.tv_desc)).setText(getString(R.string.homework_desc, taskInfo.taskDesc));
        } else {
            findViewById(R.id.tv_desc).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_suggest_time)).setText(getString(R.string.suggest_time_new, (int) Double.valueOf(taskDetail.task_detail_info.suggestspendtime).doubleValue()));
        QestionType questionType = AppContext.getInstance().questionType;
        StringBuilder questionCountBuilder = new StringBuilder();
        int allCount = 0;
        // The TreeMap orders question types with the comparator for this subject, and allCount
        // sums the questions per type. Example: types with 3 and 2 questions give a total of 5.
        TreeMap<String, Integer> treeMap = new TreeMap<>(questionType.getComparator(taskDetail.subject_id));
        for (Map.Entry<String, HashMap<String, String>> entry : taskDetail.getQuestions().entrySet()) {
            int size = entry.getValue().size();
            treeMap.put(entry.getKey(), size);
            allCount += size;
        }
        questionCountBuilder.append(getString(R.string.all_some_count, allCount));
        for (Map.Entry<String, Integer> entry : treeMap.entrySet()) {
            String name = questionType.getName(entry.getKey());
            // A type whose name comes back as "choice" is shown with the localized choice-question
            // string instead.
            if (TextUtils.equals(name, "choice")) {
                name = getString(R.string.choice_question);
            }
            questionCountBuilder.append(String.format("%s%d题,", name, entry.getValue()));
        }
        // When a comma is present, the last character is dropped, which removes the comma after
        // the final type segment.
        if (questionCountBuilder.indexOf(",") != -1) {
            questionCountBuilder.deleteCharAt(questionCountBuilder.length() - 1);
        }
        ((TextView) findViewById(R.id.tv_question_summary)).setText(questionCountBuilder.toString());
    }

    private void showVideoList() {
        View verticalLine = findViewById(R.id.video_view_group);
        // The grid and its divider are hidden for zero or one video, since there is nothing to
        // switch between.
        if (videos == null || videos.size() <= 1) {
            verticalLine.setVisibility(View.GONE);
            return;
        }
        verticalLine.setVisibility(View.VISIBLE);
        InnerGridView videoList = (InnerGridView) findViewById(R.id.video_list);
        videoAdapter = new VideoGridAdapter(videos);
        videoList.setAdapter(videoAdapter);
        // Carries an earlier choice into the new adapter; -1 leaves the adapter's default
        // selection.
        if (-1 != selectedIndex) {
            videoAdapter.setSelectedIndex(selectedIndex);
        }
        videoList.setOnItemClickListener(new VideoItemClickListener(this));
    }

    @Override
    public UniversalVideoView getVideoView() {
        return videoView;
    }
}
