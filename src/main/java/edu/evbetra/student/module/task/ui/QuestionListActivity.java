/*
 * Lists the questions of a homework passed in the intent and lets the student start it. initViews
 * reads the homework and task info extras; loadData wires the back and start buttons and fills the
 * list. The start button passes both objects on to DoingHomeWorkActivity and closes this screen,
 * so back does not return here.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.ui.adapter.QuestionAdapter;
import edu.evbetra.student.module.task.entity.Homework2;

public class QuestionListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private Homework2 homework;
    private TaskInfo taskInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question_list;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadData() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_question);
        // Click listeners are set here rather than in initListeners, which is left empty.
        findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.bt_start_homework).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QuestionListActivity.this, DoingHomeWorkActivity.class);
                intent.putExtra("FORWARD_DATA", homework);
                intent.putExtra("TASK_INFO", taskInfo);
                startActivity(intent);
                finish();
            }
        });

        initQuestionList();
    }

    private void initQuestionList() {
        // finish() in initViews does not stop later setup code from running, so this check keeps a
        // missing homework from being read.
        if (homework == null) {
            return;
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        QuestionAdapter adapter = new QuestionAdapter(homework.getQuestions());
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        homework = (Homework2) intent.getSerializableExtra("FORWARD_DATA");
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");

        // A missing homework closes the screen with a toast; taskInfo is not checked and is
        // forwarded even if null.
        if (homework == null) {
            ToastUtils.showToast(getApplicationContext(), "question is empty");
            finish();
        }
    }
}
