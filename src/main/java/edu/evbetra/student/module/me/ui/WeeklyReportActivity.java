/*
 * Shows a paged, refreshable list of weekly reports; tapping one opens it in
 * WeeklyReportViewActivity and marks it read. RefreshHelper ties the recycler view, the adapter
 * and a PagedLoader whose request fetches one page through the API, and the refresh() call at the
 * end of loadData starts the first load.
 */
package edu.evbetra.student.module.me.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.api.input.PageInput;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.GetReportListInput;
import edu.evbetra.student.module.me.api.response.WeeklyReportInfo;
import edu.evbetra.student.module.me.ui.adapter.WeeklyReportAdapter;
import edu.evbetra.student.utils.PagedLoader;
import edu.evbetra.student.utils.RefreshHelper;
import edu.evbetra.student.api.ApiProvider;

public class WeeklyReportActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleText;

    private WeeklyReportAdapter reportAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weekly_report;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadData() {
        backButton = (ImageView) findViewById(R.id.student_title_back_img);
        titleText = (TextView) findViewById(R.id.student_title_content);
        titleText.setText(R.string.week_report);
        backButton.setOnClickListener(view -> finish());

        IRecyclerView mRefreshRecyclerView = (IRecyclerView) findViewById(R.id.rl_report);
        mRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts without data; RefreshHelper fills it from the loader's pages.
        reportAdapter = new WeeklyReportAdapter(null);
        mRefreshRecyclerView.setAdapter(reportAdapter);
        // Opens the report's page, built from its id and passed as the "url" extra, then marks it
        // read locally.
        reportAdapter.setListener((position, report) -> {
            Intent intent = new Intent(this, WeeklyReportViewActivity.class);
            String url = "https://www.reports.example/weekly/student/r_key=" + report.id;
            Log.i("====_WeeklyReport", "onReportClicked: report url " + url);
            intent.putExtra("url", url);
            startActivity(intent);

            runOnUiThread(() -> {
                // Only an unread report is flipped and lowers the unread count by one, so tapping
                // the same report again leaves the count unchanged.
                if (report.has_read != true) {
                    report.has_read = true;
                    reportAdapter.notifyItemChanged(position);
                    UnreadCountHolder.getInstance().addCount(-1);
                }
            });
        });

        // Each page request sends the paging fields of a GetReportListInput to fetchWeeklyReport.
        RefreshHelper<WeeklyReportInfo> helper = new RefreshHelper<>(mRefreshRecyclerView, reportAdapter,
                new PagedLoader<WeeklyReportInfo>(new GetReportListInput()) {
                    @Override
                    protected io.reactivex.Observable<WeeklyReportInfo> request(PageInput pageInput) {
                        return ApiProvider.getMeApi().fetchWeeklyReport(pageInput.toMap());
                    }
                });
        helper.refresh();

    }

    @Override
    protected void initViews() {
    }
}
