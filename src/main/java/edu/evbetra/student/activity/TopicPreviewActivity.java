/*
 * Shows a homework task preview. initData reads the TASK_INFO and subject extras, turns the task
 * detail's video objects into VideoInfo items and parses the knowledge JSON. initViews then builds
 * the screen from those fields, so initData has to run first. When videos exist, one is marked
 * selected and played through a player set up by CollectionUtils, with a selectable grid added
 * when there are several. bindTaskInfo fills the name, description, suggested time and per-type
 * question counts, and knowledge points are rendered as HTML in a WebView. The controller, player
 * holder and video list are state shared by initViews, setupVideoList and getVideoView.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.adapter.VideoGridAdapter;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.model.QestionType;
import edu.evbetra.student.R;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.DataConverter;
import edu.evbetra.student.util.JsonUtils;
import edu.evbetra.student.model.Knowledge;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.homework.Question;
import edu.evbetra.student.model.output.TaskDetailInfoOutput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TopicPreviewActivity extends BaseActivity {

    com.universalvideoview.VideoHolder videoHelper;
    private UniversalVideoView videoView;

    /**
     * Index into videoInfos of the video to play; -1 means none was chosen, and initViews then
     * falls back to index 0.
     */
    int selectedVideoIndex;

    private List<Knowledge> knowledges;
    private VideoGridAdapter videoListAdapter;
    /**
     * Layout height of the video area, taken from the first player set up; 0 means it has not been
     * read yet.
     */
    private int videoHeight;

    TaskDetailInfoOutput taskDetail;
    private List<VideoInfo> videoInfos;
    TaskInfo taskInfo;
    boolean autoPlay;


     com.universalvideoview.VideoPlayHelper videoController;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_preview;
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new TopicPreviewBackClickListener(this));

        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.homework_detail);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        taskDetail = (TaskDetailInfoOutput) intent
                .getSerializableExtra("subject");
        videoInfos = DataConverter.toVideoInfoList(taskDetail.videoobjlist);
        // Reset to -1 so that initViews selects and plays the first video by default.
        selectedVideoIndex = -1;
        // 填充knowledge信息
        videoController = new TopicPreviewVideoCallback(this);

        String resource_knowledge_desc = taskDetail.task_detail_info.resource_knowledge_desc;
        // An empty or null description gives an empty list, which initViews treats as having no
        // knowledge points and hides that section.
        if (TextUtils.isEmpty(resource_knowledge_desc)) {
            knowledges = new ArrayList<Knowledge>();
        } else {
            knowledges = (List<Knowledge>) JsonUtils.fromJson(resource_knowledge_desc,
                    new KnowledgeListTypeToken(this).getType());
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (taskDetail != null) {

            TaskDetailInfoOutput.TaskDetailInfo task_detail_info = taskDetail.task_detail_info;

            View view = findViewById(R.id.video_part);
            // Both branches set the selected flag on the entry that is played, in the same list
            // the grid adapter is later built from.
            if (videoInfos.size() > 0) {
                String url;
                if (-1 != selectedVideoIndex) {
                    url = videoInfos.get(selectedVideoIndex).url;
                    videoInfos.get(selectedVideoIndex).selected = true;
                } else {
                    url = videoInfos.get(0).url;
                    // 如果没有指定，默认第一个选中
                    videoInfos.get(0).selected = true;
                }
                // The holder can be null; then no controller wiring or video list happens and
                // getVideoView keeps returning null.
                videoHelper = CollectionUtils.setupVideoPlayer(view,videoController,  url);
                if (videoHelper != null) {
                    videoView = videoHelper.videoView;
                    // Only the first height read is kept, so later passes do not overwrite it.
                    if (videoHeight == 0) {
                        videoHeight = videoHelper.videoPart.getLayoutParams().height;
                    }
                    // URLs are collected in videoInfos order, so position i in the controller's
                    // list is the same video as position i in the grid.
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < videoInfos.size(); i++) {
                        list.add(videoInfos.get(i).url);
                    }
                    videoController.setVideoUrls(list);
                    videoController.setVideoHolder(videoHelper);
                    setupVideoList();
                }
            } else {
                findViewById(R.id.video_part).setVisibility(View.GONE);
            }

            bindTaskInfo();

            // Any non-zero value counts as finished. Finished tasks keep the detail label and
            // others get the start label, and the flag is also handed to the click listener.
            boolean finished = task_detail_info.finished != 0;
            TextView homeworkStatus = (TextView) findViewById(R.id.bt_homework);
            if (finished) {
                homeworkStatus.setText(R.string.homework_detail);
            } else {
                homeworkStatus.setText(R.string.start_homework);
            }
            homeworkStatus.setOnClickListener(new HomeworkButtonClickListener(this, finished));
            if (!CollectionUtils.isEmpty((Collection<?>) knowledges)) {
                String data = DataConverter.buildKnowledgeHtml(getApplicationContext(), knowledges);
                WebView webView = (WebView) findViewById(R.id.wv_solve);
                // The base URL points at the bundled formula asset folder, so relative references
                // inside the generated HTML resolve there.
                webView.loadDataWithBaseURL("file:///android_asset/formula/", data, "text/html", "utf-8", null);

            } else {
                // 知识点内容为空的时候隐藏标题内容
                findViewById(R.id.wv_solve).setVisibility(View.GONE);
                findViewById(R.id.tv_ky_title).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the task header from taskInfo and taskDetail, neither of which is null-checked here.
     * The suggested time goes through Double.valueOf and an int cast, so 12.7 shows as 12.
     */
    private void bindTaskInfo() {
        ((TextView) findViewById(R.id.tv_name)).setText(taskInfo.name);

        if (!TextUtils.isEmpty(taskInfo.taskDesc)) {
            ((TextView) findViewById(R.id.tv_desc)).setText(getString(R.string.homework_desc, taskInfo.taskDesc));
        } else {
            findViewById(R.id.tv_desc).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.tv_suggest_time)).
                setText(getString(
                        R.string.suggest_time_new,
                        (int) (Double.valueOf(taskDetail.task_detail_info.suggestspendtime).doubleValue())));

        QestionType questionType = AppContext.getInstance().questionType;
        final StringBuilder sumQuestionPart = new StringBuilder();
        // Entries are ordered by the question-type comparator for this subject rather than
        // alphabetically, which fixes the order the types appear in the summary.
        TreeMap<String, Integer> counterMap = new TreeMap<String, Integer>(
                questionType.getComparator((int) taskDetail.subject_id
                        .intValue()));

        int sumQuestionCount = 0;
        // Each entry maps a type key to that type's questions, and its size is the count. For
        // example, types with 3 and 2 questions store 3 and 2 and give a total of 5.
        for (Map.Entry<String, HashMap<String, Question>> entry : taskDetail.getQuestions()
                .entrySet()) {
            int count = entry.getValue().size();
            counterMap.put(entry.getKey(), count);
            sumQuestionCount += count;
        }

        sumQuestionPart.append(getString(R.string.all_some_count,
                sumQuestionCount));
        for (Map.Entry<String, Integer> entry : counterMap.entrySet()) {
            String questionType2 = questionType.getName(entry.getKey());
            // The type name "choice" is swapped for the localized label; other names are shown as
            // returned.
            if (TextUtils.equals(questionType2, "choice"))
                questionType2 = getString(R.string.choice_question);
            // Each type appends its name, count and a comma, e.g. "X3题,Y2题,".
            sumQuestionPart.append(String.format("%s%d题,", questionType2,
                    entry.getValue()));
        }
        // A comma is present only if at least one type was appended, and then the last character
        // is that trailing comma, which is removed. With no questions only the total remains.
        if (sumQuestionPart.indexOf(",") != -1) {
            sumQuestionPart
                    .deleteCharAt(sumQuestionPart.length() - 1);
        }

        ((TextView) findViewById(R.id.tv_question_summary)).setText(sumQuestionPart.toString());
    }

    private void setupVideoList() {
        View view = findViewById(R.id.video_view_group);
        // The grid appears only for two or more videos; a single video plays without a chooser.
        if (videoInfos != null && videoInfos.size() > 1) {
            view.setVisibility(View.VISIBLE);
            InnerGridView videoList = (InnerGridView) findViewById(R.id.video_list);
            videoListAdapter = new VideoGridAdapter(videoInfos);
            videoList.setAdapter(videoListAdapter);
            // Only an explicit selection is passed to the adapter; the -1 default is never
            // forwarded.
            if (-1 != selectedVideoIndex) {
                videoListAdapter.setSelectedPosition(selectedVideoIndex);
            }
            videoList.setOnItemClickListener(new VideoListItemClickListener(this));
        } else {
            view.setVisibility(View.GONE);
        }
    }



    /**
     * Returns null until initViews has built a player holder.
     */
    @Override
    public UniversalVideoView getVideoView() {
        return videoView;
    }

}
