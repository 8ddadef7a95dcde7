/*
 * Shows a task before it is opened: its name, optional description, suggested time, a question
 * count summary grouped by question type, and, when present, a chapter list whose rows open
 * StudentBookExplainActivity. readIntentExtras reads TaskInfo and TaskDetailInfoOutput and
 * registers a receiver for member status changes. initViews relies on those objects, and onDestroy
 * unregisters the receiver. markViewable sets couldview to 1 on both objects after a successful
 * change.
 */
package edu.evbetra.student.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.QestionType;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.ChapterAdapter;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.output.TaskDetailInfoOutput;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HomeworkPreviewActivity extends BaseActivity2 implements ChapterAdapter.OnChapterClickListener {

  TaskInfo taskInfo;
  TaskDetailInfoOutput detailOutput;
  TaskDetailInfoOutput.TaskDetailInfo taskDetail;
  private BroadcastReceiver statusReceiver;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_homework_preview;
  }

  @Override
  protected void initViews() {
    setupChapters();
    showTaskInfo();

    TextView confirmTv = (TextView) findViewById(R.id.bt_homework);
    // An unfinished task (finished == 0) offers to start the homework. Any other value shows the
    // detail label.
    confirmTv.setText(taskDetail.finished == 0 ? R.string.start_homework : R.string.homework_detail);
    confirmTv.setOnClickListener(new StartHomeworkClickListener(this));
  }

  @Override
  protected void initTitle() {
    ((TextView) findViewById(R.id.student_title_content)).setText(R.string.homework_detail);
    findViewById(R.id.student_title_back_img).setOnClickListener(new PreviewBackClickListener(this));
  }

  private void showTaskInfo() {
    ((TextView)findViewById(R.id.tv_name)).setText(taskInfo.name);
    if(!TextUtils.isEmpty(taskInfo.taskDesc)) {
      ((TextView)findViewById(R.id.tv_desc)).setText(getString(R.string.homework_desc, taskInfo.taskDesc));
    } else {
      findViewById(R.id.tv_desc).setVisibility(View.GONE);
    }
    ((TextView)findViewById(R.id.tv_suggest_time)).setText(getString(R.string.suggest_time_new, Double.valueOf(taskDetail.suggestspendtime).intValue()));

    QestionType qestionType = AppContext.getInstance().questionType;

    StringBuilder summaryText = new StringBuilder();
    // The TreeMap orders question types with the comparator for this subject, so the summary
    // follows that order rather than the order of the map's entries.
    Map<String, Integer> summaryMap = new TreeMap<>(qestionType.getComparator(detailOutput.subject_id));
    int sum = 0;
    for(Map.Entry<String, HashMap<String, TaskDetailInfoOutput.OneQuestion>> entry : detailOutput.getQuestions().entrySet()){
      String key = entry.getKey();
      int questionCount = entry.getValue().size();
      summaryMap.put(key, questionCount);


      sum += questionCount;
    }


    summaryText.append(getString(R.string.all_some_count, sum));
    for(Map.Entry<String, Integer> item : summaryMap.entrySet()) {
      String name = qestionType.getName(item.getKey());
      if(TextUtils.equals(name,"choice")){
        name = getString(R.string.choice_question);
      }
      // Each type adds "name N题,". For example, 3 of one type and 5 of another give a total of 8
      // followed by "A3题,B5题,", and the trailing comma is then removed.
      summaryText.append(String.format("%s%d题,", name,item.getValue()));
    }
    // Without any comma nothing is deleted, so an empty question map leaves only the total.
    if(summaryText.indexOf(",") != -1) {
      summaryText.deleteCharAt(summaryText.length() - 1);
    }

    TextView tvSummary = ((TextView) findViewById(R.id.tv_question_summary));
    tvSummary.setText(summaryText.toString());
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvSummary.getLayoutParams();
    // The 20dp is added to whatever bottom margin the layout already gives the summary.
    params.bottomMargin += getResources().getDimensionPixelOffset(R.dimen.dimen_dp_20);
    tvSummary.setLayoutParams(params);
  }

  private void setupChapters() {
    List<TaskDetailInfoOutput.SgttaglistDataBean> chapters = taskDetail.sgttaglist_data;
    // The whole chapter block is hidden when CollectionUtils reports the list empty.
    if(CollectionUtils.isEmpty(chapters)){
      findViewById(R.id.ll_chapter).setVisibility(View.GONE);
    } else {
      findViewById(R.id.ll_chapter).setVisibility(View.VISIBLE);
      RecyclerView chapterList = (RecyclerView) findViewById(R.id.rv_chapter);
      chapterList.setLayoutManager(new LinearLayoutManager(this));
      ChapterAdapter adapter = new ChapterAdapter(chapters);
      adapter.setListener(this);
      chapterList.setAdapter(adapter);
      ((TextView)findViewById(R.id.tv_chapter_title)).setTextColor(getResources().getColor(R.color.colorPrimary2));
    }
  }

  @Override
  protected void readIntentExtras() {
    Intent intent = getIntent();
    taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
    detailOutput = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");
    taskDetail = detailOutput.task_detail_info;

    registerStatusReceiver();
  }

  private void registerStatusReceiver() {
    // The null check keeps the receiver from being registered twice.
    if(statusReceiver == null) {
      IntentFilter filter = new IntentFilter("edu.evbetra.action.MEMBER_STATUS_CHANGE");
      statusReceiver = new MemberStatusReceiver(this);
      registerReceiver(statusReceiver, filter);
    }
  }

  private void markViewable(Boolean success) {
    // A failed change leaves both couldview fields untouched. A null object is skipped.
    if(!success) {
      return;
    }

    if(taskInfo != null) {
      taskInfo.couldview = 1;
    }
    if(detailOutput != null) {
      detailOutput.couldview = 1;
    }
  }


  @Override
  public void onChapterClick(int position, TaskDetailInfoOutput.SgttaglistDataBean chapter) {
    Intent intent = new Intent(this, StudentBookExplainActivity.class);
    // Ids go out as strings through "" + concatenation under the keys StudentBookExplainActivity
    // reads.
    intent.putExtra("verid", "" + chapter.textbookverid);
    intent.putExtra("subjectid", "" + chapter.subjectid);
    intent.putExtra("gradeid", "" + chapter.gradeid);
    intent.putExtra("volid", "" + chapter.textbookvolid);
    intent.putExtra("unitid", "" + chapter.textbookunitid);
    startActivity(intent);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if(statusReceiver != null) {
      // unregisterReceiver throws if the receiver is not registered, so the exception is caught
      // and ignored.
      try {
        unregisterReceiver(statusReceiver);
      } catch (Exception ignore) {
      }
    }
  }
}
