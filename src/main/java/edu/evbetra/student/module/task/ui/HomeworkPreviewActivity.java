/*
 * Shows a summary of one homework task before the student opens it: name, description, suggested
 * time, question counts by type and linked textbook chapters. initViews takes the TaskInfo and
 * TaskDetailInfoOutput from the Intent, and loadData fills the views from them. The bottom button
 * passes the same objects on to a doing or result screen and closes this one. A member LiveData
 * observer can set taskDetail.couldview to 1 while the screen is open, and that change travels
 * with taskDetail.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.ui.StudentBookExplainActivity;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.main.entity.Sgttaglist;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.module.task.ui.adapter.ChapterAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkDetailProvider;
import edu.evbetra.student.utils.HomeworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HomeworkPreviewActivity extends BaseActivity implements ChapterAdapter.ChapterListener {


    private TaskInfo taskInfo;
    private TaskDetailInfoOutput taskDetail;
    /**
     * The task_detail_info of taskDetail, cached in initViews.
     */
    private TaskDetailInfoOutput.TaskDetailInfo taskDetailInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homework_preview;
    }

    /**
     * Only ever sets couldview to 1. A false value leaves it as it arrived in the extra.
     */
    private void setCouldView(Boolean couldView) {

        if (couldView && taskDetail != null) {
            taskDetail.couldview = 1;
        }

    }

    /**
     * For each type key, the count is the size of that type's map from getQuestions(), and the
     * total adds the counts up. The TreeMap orders the types with the comparator for this subject.
     * For example, types with 3 and 2 questions give the total line for 5, then one "name N题,"
     * entry per type.
     */
    private void fillInfo() {
        ((TextView) findViewById(R.id.tv_name)).setText(taskInfo.name);

        if (!TextUtils.isEmpty(taskDetailInfo.description)) {
            ((TextView) findViewById(R.id.tv_desc)).setText(getString(R.string.homework_desc, taskDetailInfo.description));
        } else {
            findViewById(R.id.tv_desc).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_suggest_time)).setText(getString(R.string.suggest_time_new, Double.valueOf(taskDetailInfo.suggestspendtime).intValue()));
        QuestionType questionType = AppState.getLoginResponse().questionType;
        StringBuilder builder = new StringBuilder();
        TreeMap<String, Integer> treeMap = new TreeMap<>(questionType.getComparator(taskDetail.subject_id));
        int total = 0;
        for (Map.Entry e : taskDetail.getQuestions().entrySet()) {
            int size = ((HashMap) e.getValue()).size();
            treeMap.put((String) e.getKey(), size);
            total += size;
        }
        //题目数量：
        builder.append(getString(R.string.all_some_count, total));

        for (Map.Entry<String, Integer> e : treeMap.entrySet()) {
            String name = questionType.getName(e.getKey());
            // A type named "choice" is shown with the localized choice label instead.
            if (TextUtils.equals(name, "choice")) {
                name = getString(R.string.choice_question);
            }
            builder.append(String.format("%s%d题,", name, e.getValue()));
        }
        // Drops the trailing comma left after the last type entry.
        int index = builder.indexOf(",");
        if (index != -1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        TextView textView = (TextView) findViewById(R.id.tv_question_summary);
        textView.setText(builder.toString());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        // Adds the dimension to the layout's existing bottom margin rather than replacing it.
        layoutParams.bottomMargin += getResources().getDimensionPixelOffset(R.dimen.dimen_dp_20);
        textView.setLayoutParams(layoutParams);

    }

    /**
     * Keeps only tags with a non-empty sgttag_string. When none remain, including when the list is
     * null, the chapter block is hidden. Row clicks come back through onChapterClick.
     */
    private void setupChapters() {
        List<Sgttaglist> all = taskDetailInfo.sgttaglist_data;
        List<Sgttaglist> chapters = new ArrayList<Sgttaglist>();
        if (all != null) {
            for (Sgttaglist tag : all) {
                if (!AppUtils.isEmpty(tag.sgttag_string)) {
                    chapters.add(tag);
                }
            }
        }
        if (AppUtils.isEmpty(chapters)) {
            findViewById(R.id.ll_chapter).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_chapter).setVisibility(View.VISIBLE);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_chapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            ChapterAdapter adapter = new ChapterAdapter(chapters);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
            ((TextView) findViewById(R.id.tv_chapter_title)).setTextColor(getResources().getColor(R.color.colorPrimary2));
        }
    }

    @Override
    public void onChapterClick(int position, Sgttaglist sgttaglist) {
        Intent intent = new Intent(HomeworkPreviewActivity.this, StudentBookExplainActivity.class);
        //设置目录数据
        intent.putExtra("verid", sgttaglist.textbookverid + "");
        intent.putExtra("subjectid", sgttaglist.subjectid + "");
        intent.putExtra("gradeid", sgttaglist.gradeid + "");
        intent.putExtra("volid", sgttaglist.textbookvolid + "");
        intent.putExtra("unitid", sgttaglist.textbookunitid + "");
        startActivity(intent);
    }

    @Override
    protected void initListeners() {
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.homework_detail);
        findViewById(R.id.student_title_back_img).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadData() {
        setupChapters();
        fillInfo();
        // The bottom bar shows only when the login response requires parent confirmation and
        // task_type is not 7.
        boolean isShowBottom = AppState.getLoginResponse().need_parent_confirm && taskDetail.task_type != 7;
        findViewById(R.id.rl_preview).setVisibility(isShowBottom ? View.VISIBLE : View.GONE);
        TextView start = (TextView) findViewById(R.id.bt_homework);
        start.setText(taskDetailInfo.finished == 0 ? R.string.start_homework : R.string.homework_detail);
        // An unfinished task (finished == 0) opens DoingHomeWorkActivity with converted data. A
        // finished one opens HomewrokDetailActivity when taskInfo.fromParent() is true, or
        // TaskDetailActivity otherwise. Every path adds TASK_INFO and closes this screen.
        start.setOnClickListener(v -> {
            Intent intent = new Intent();
            if (taskDetailInfo.finished != 0) {
                if (taskInfo.fromParent()) {
                    intent.setClass(this, HomewrokDetailActivity.class);
                    intent.putExtra("FORWARD_DATA", new HomeworkDetailProvider(taskDetail));
                } else {
                    intent.setClass(this, TaskDetailActivity.class);
                    intent.putExtra("subject", taskDetail);
                }
            } else {
                intent.setClass(this, DoingHomeWorkActivity.class);
                intent.putExtra("FORWARD_DATA", HomeworkUtils.convertTaskDetail(taskDetail, taskInfo));
            }
            intent.putExtra("TASK_INFO", taskInfo);
            startActivity(intent);
            finish();
        });
    }

    @Override
    protected void initViews() {
        final Intent intent = getIntent();
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        taskDetail = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");
        // taskDetail is dereferenced immediately, so the "subject" extra must be present.
        taskDetailInfo = taskDetail.task_detail_info;

        // The activity is the lifecycle owner, so the observer is tied to this screen's lifecycle.
        MemberManager.getInstance().getMemberLiveData().observe(this, member -> setCouldView(member.getCouldview() != 0));
    }
}
