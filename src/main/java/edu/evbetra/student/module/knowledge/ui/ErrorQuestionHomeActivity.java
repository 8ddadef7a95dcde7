/*
 * Shows the wrong-question report for the current subject: a summary sentence, a ranking list, and
 * a button that opens ErrorQuestionActivity. loadData wires the views, installs an empty
 * FailedRankAdapter, and requests the home-page data for the subject held by SubjectManager. When
 * the response arrives, showReport fills in the summary and replaces the adapter's items.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.ui.adapter.FailedRankAdapter;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.response.FailedQuestionHomeInfo;
import edu.evbetra.student.utils.ResponseObserver;

import java.util.ArrayList;
import java.util.List;

public class ErrorQuestionHomeActivity extends BaseActivity {
    private TextView contentView;
    private RecyclerView recyclerView;
    private Button startButton;
    private ImageView backImage;
    private TextView titleContent;

    private FailedRankAdapter reportAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_error_question_home;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        contentView = (TextView) findViewById(R.id.tv_content);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        startButton = (Button) findViewById(R.id.bt_start);
        backImage = (ImageView) findViewById(R.id.student_title_back_img);
        titleContent = (TextView) findViewById(R.id.student_title_content);
        backImage.setOnClickListener(v -> finish());
        titleContent.setText(R.string.error_question_report);
        startButton.setOnClickListener(v -> {
            startActivity(new Intent(this, ErrorQuestionActivity.class));
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        // Created with no items so that the list is attached before the response arrives;
        // showReport supplies the rows later.
        reportAdapter = new FailedRankAdapter(null);
        recyclerView.setAdapter(reportAdapter);

        // The request is tied to whichever subject is current at the moment loadData runs.
        ApiProvider.getMeApi().getFailedQuestionHomePage(SubjectManager.getInstance().getCurrentSubjectId())
                .subscribe(ResponseObserver.subscribe((FailedQuestionHomeInfo info) -> {
                    showReport(info);
                }));
    }

    private void showReport(FailedQuestionHomeInfo info) {

        // The string resource is filled with the rank, the corrected count and the uncorrected
        // count, in that order, and then rendered as HTML.
        String failedQuestionHtml = getString(R.string.error_question_msg,
                info.rank_num, info.correct_num, info.uncorrect_num);
        contentView.setText(HtmlUtils.fromHtml(failedQuestionHtml));

        // The logged-in student's own row is built from the top-level response fields, uses the
        // uncorrected count as its number, and is always placed first in the list.
        FailedQuestionHomeInfo.Bean mine = new FailedQuestionHomeInfo.Bean();
        mine.num = info.uncorrect_num;
        mine.rank = info.rank_num;
        mine.student_name = AppState.getLoginResponse().name();
        List<FailedQuestionHomeInfo.Bean> list = new ArrayList<>();
        list.add(mine);
        // When numList is null, the list holds only the student's own row.
        if (info.numList != null) {
            list.addAll(info.numList);
        }
        reportAdapter.setItems(list);
    }

    @Override
    protected void initViews() {

    }
}
