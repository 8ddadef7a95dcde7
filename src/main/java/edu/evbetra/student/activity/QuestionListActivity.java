/*
 * Lists the questions of a homework passed in the launch intent in a vertical RecyclerView.
 * initData reads the homework and, when it is missing, shows a toast and finishes. initViews wires
 * the back view and the start button, both of which only close the activity, and then fills the
 * list.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import edu.evbetra.library.util.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.QuestionListAdapter;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.homework.Homework2;

public class QuestionListActivity extends BaseActivity2 {

    private RecyclerView recyclerView;
    Homework2 homework;
    TaskInfo taskInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_question_list;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_question);
        findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Like the back view, this only finishes the activity.
        findViewById(R.id.bt_start_homework).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupList();
    }

    @SuppressWarnings("unchecked")
    private void setupList() {
        // A missing homework leaves the list without an adapter; initData has already toasted and
        // finished in that case.
        if (homework == null) {
            return;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The questions come straight from the homework passed in, checked as non-null above.
        QuestionListAdapter adapter = new QuestionListAdapter(homework.getQuestions());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        homework = (Homework2) intent.getSerializableExtra("FORWARD_DATA");
        // Read from the intent but not used by any code here.
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        if (homework == null) {
            ToastUtils.show(getApplicationContext(), "question is empty");
            finish();
        }
    }

}
