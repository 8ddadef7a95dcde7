/*
 * Shows the diagnosis report for one task. initViews reads the task id from the launching intent
 * and builds the empty lists, and loadData binds the views and requests the report. bindDiagnosis
 * then fills the rank, ratio and time texts, the progress ring, an HTML summary, the score-band
 * ring chart with its student grid, and a weak-points fragment. Four parallel lists, indexed by
 * band, are shared between bindDiagnosis and showDistribution so that tapping a ring segment can
 * swap the grid and caption.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.evbetra.library.model.WeakItem;
import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.AnnulusView;
import edu.evbetra.library.view.ProgressRingView;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.input.FetchVideoExplanationInput;
import edu.evbetra.student.module.knowledge.api.response.StudentVideoAnalysisInfo;
import edu.evbetra.student.module.knowledge.ui.ErrorQuestionHomeActivity;
import edu.evbetra.student.module.knowledge.ui.StudentPracticeActivity;
import edu.evbetra.student.module.knowledge.ui.WeakpointHistoryActivity;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.ui.WeakPointsFragment;
import edu.evbetra.student.module.task.api.input.TaskDiagnosisInput;
import edu.evbetra.student.module.task.api.response.TaskDiagnosisOutput;
import edu.evbetra.student.module.task.ui.adapter.DistributionAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.CustomWebView;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleContent;

    private LinearLayout progressLayout;
    private ProgressRingView progressRing;
    private TextView scoreText;
    private TextView rankText;
    private TextView avgRatioText, myRatioText, maxRatioText;
    private LinearLayout timeLayout;
    private TextView avgTimeText, myTimeText, bestTimeText;

    private AnnulusView annulusView;
    private TextView distributionText;
    private RecyclerView distributionList;
    private CustomWebView webView;

    /**
     * The four lists below are parallel and indexed by band in the order pass, bad, good,
     * excellent, matching the titles added in initViews; showDistribution reads the same index
     * from all of them.
     */
    private DistributionAdapter distributionAdapter;
    private List<String> distributionTitles;
    private List<List<TaskDiagnosisOutput.UserItem>> userGroups;
    private List<Double> ratios;
    private List<Integer> counts;

    private long taskId;

    /**
     * Formats first and then parses the result as HTML, so format resources may carry markup
     * around the substituted values.
     */
    private Spanned formatText(String format, Object... args) {
        return HtmlUtils.fromHtml(String.format(format, args));
    }

    private void loadDiagnosis(long taskId) {
        // The response is delivered to bindDiagnosis, which does all the view filling; nothing on
        // screen is populated before that callback.
        ApiProvider.getTaskApi().getTaskDiagnosis(new TaskDiagnosisInput(taskId).toMap()).subscribe(ResponseObserver.subscribe(this::bindDiagnosis));
    }

    private void openVideoExplanation(WeakItem item) {
        FetchVideoExplanationInput fetchVideoExplanationInput = new FetchVideoExplanationInput();
        fetchVideoExplanationInput.kpid = item.id;
        fetchVideoExplanationInput.subjectid = SubjectManager.getInstance().getCurrentSubjectId();

        // Asks for the knowledge point's lessons first, and opens the video screen only when at
        // least one lesson exists; otherwise a toast is shown and no screen opens.
        ApiProvider.getKnowLedgeApi().fetchVideoExplanation(fetchVideoExplanationInput.toMap()).subscribe(ResponseObserver.subscribe((StudentVideoAnalysisInfo response) -> {
            if (AppUtils.isEmpty(response.lessons)) {
                ToastUtils.showToast(getHostActivity().getApplicationContext(), R.string.have_no_weak_video);
            } else {
                Intent intent = new Intent(this, StudentVideoExplanationActivity.class);
                intent.putExtra("kpid", item.id);
                intent.putExtra("subjectid", SubjectManager.getInstance().getCurrentSubjectId());
                intent.putExtra("knowledge_name", item.name);
                startActivity(intent);
            }
        }));
    }

    private void bindDiagnosis(TaskDiagnosisOutput diagnosis) {
        // The third argument is how many are behind the student, e.g. rank 3 of 40 gives 37.
        rankText.setText(formatText(getString(R.string.rank_format2), diagnosis.rank, diagnosis.task_num, diagnosis.task_num - diagnosis.rank));
        // Rounds the class average to the nearest whole percent: 0.8347 becomes 83.47 + 0.5 =
        // 83.97, truncated to 83.
        avgRatioText.setText(formatText(getString(R.string.ratio_format), (int) ((diagnosis.avg_ratio * 10000 / 100) + 0.5), getString(R.string.class_correct_ratio)));
        // Adding 0.005 before scaling also rounds to the nearest percent: 0.8367 becomes 0.8417 *
        // 100 = 84.17, truncated to 84.
        myRatioText.setText(formatText(getString(R.string.ratio_format), (int) ((diagnosis.ratio + 0.005) * 100), getString(R.string.my_correct_ratio)));
        maxRatioText.setText(formatText(getString(R.string.ratio_format), (int) ((diagnosis.max_ratio + 0.005) * 100), getString(R.string.max_ratio)));

        // Times arrive in seconds and are shown in whole minutes rounded up, so 61 s shows as 2
        // and 0 s as 0.
        avgTimeText.setText(formatText(getString(R.string.time_format), (int) Math.ceil(1.0 * diagnosis.avg_time / 60), getString(R.string.avg_class_time)));
        myTimeText.setText(formatText(getString(R.string.time_format), (int) Math.ceil(1.0 * diagnosis.time / 60), getString(R.string.my_time)));
        bestTimeText.setText(formatText(getString(R.string.time_format), (int) Math.ceil(1.0 * diagnosis.best_time / 60), getString(R.string.best_time)));

        progressRing.setProgress((int) ((diagnosis.ratio + 0.005) * 100));
        scoreText.setText(HomeworkUtils.getRankName(this, (diagnosis.ratio)));

        // The report is inline HTML with no base URL, so only absolute links inside it resolve.
        webView.loadDataWithBaseURL(null, diagnosis.diagnosis, "text/html", "UTF-8", null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {
                if ("action://wrong_questions".equalsIgnoreCase(s)) {
                    startActivity(new Intent(DiagnosisActivity.this, ErrorQuestionHomeActivity.class));
                } else if ("action://weaknesses".equalsIgnoreCase(s)) {
                    openWeaknessHistory();
                } else if ("action://yj_lesson".equals(s)) {
                    Intent intent = new Intent(DiagnosisActivity.this, StudentPracticeActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });

        // TextUtils.equals accepts null, so a missing result_from keeps the time row visible; the
        // row is hidden only for "paper" results.
        findViewById(R.id.ll_time).setVisibility(TextUtils.equals(diagnosis.result_from, "paper") ? View.GONE : View.VISIBLE);

        // Cleared before refilling so a repeated bind does not append a second set of bands and
        // misalign the indexes.
        userGroups.clear();
        counts.clear();
        ratios.clear();

        userGroups.add(diagnosis.score_info.pass_ratio_user);
        userGroups.add(diagnosis.score_info.bad_ratio_user);
        userGroups.add(diagnosis.score_info.good_ratio_user);
        userGroups.add(diagnosis.score_info.excellent_ratio_user);

        counts.add(diagnosis.score_info.pass_ratio_user.size());
        counts.add(diagnosis.score_info.bad_ratio_user.size());
        counts.add(diagnosis.score_info.good_ratio_user.size());
        counts.add(diagnosis.score_info.excellent_ratio_user.size());

        // The sum of the four band sizes. When it is 0, each ratio below is 0.0 / 0 and so NaN in
        // double arithmetic.
        int total = diagnosis.score_info.pass_ratio_user.size() + diagnosis.score_info.bad_ratio_user.size() + diagnosis.score_info.good_ratio_user.size() + diagnosis.score_info.excellent_ratio_user.size();
        for (int i = 0; i < counts.size(); i++) {
            ratios.add((double) counts.get(i) / total);
        }

        annulusView.setData(distributionTitles, counts, total);

        // Picks the group matching the student's own ratio band (0: pass, 1: bad, 2: good, 3: excellent)
        int selectedItem = 0;
        // The ratio is truncated to tenths: 0.75 gives 7 and selects band 0, 0.85 selects 2, 0.95
        // or 1.0 selects 3, and anything outside 6..10 such as 0.5 falls to band 1.
        switch ((int) (diagnosis.ratio * 10)) {
            case 6:
            case 7:
                break;
            case 8:
                selectedItem = 2;
                break;
            case 9:
            case 10:
                selectedItem = 3;
                break;
            default:
                selectedItem = 1;
                break;
        }
        annulusView.setSelect(selectedItem);
        // Selecting the segment on the chart does not by itself refresh the grid, so the grid and
        // caption are filled here for the initial band.
        showDistribution(selectedItem);

        // The fragment gets this screen's handlers, so its taps open the same history and video
        // screens as the web links.
        replaceFragment(WeakPointsFragment.newInstance(diagnosis.order_weak, this::openWeaknessHistory, this::openVideoExplanation), R.id.fl_wkps_container);
    }

    private void showDistribution(int selectedItem) {
        distributionAdapter.setItems(userGroups.get(selectedItem));
        // The share is printed with one decimal, e.g. a ratio of 0.25 shows "25.0%", followed by
        // the band's head count.
        distributionText.setText(getString(R.string.distribution_title, distributionTitles.get(selectedItem), String.format("%.1f%%", ratios.get(selectedItem) * 100), counts.get(selectedItem)));
    }

    private void openWeaknessHistory() {
        Intent intent = new Intent(this, WeakpointHistoryActivity.class);
        // Passes this screen's task id so the history is limited to this task, with its filter
        // hidden.
        intent.putExtra("hideFilter", true);
        intent.putExtra("taskid", taskId);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diagnosis;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadData() {
        // Views are bound here and not in initViews; bindDiagnosis relies on them being set before
        // the response arrives.
        backImage = (ImageView) findViewById(R.id.student_title_back_img);
        titleContent = (TextView) findViewById(R.id.student_title_content);

        progressLayout = (LinearLayout) findViewById(R.id.view_progress);
        progressRing = (ProgressRingView) findViewById(R.id.prv_process);
        scoreText = (TextView) findViewById(R.id.tv_score);
        rankText = (TextView) findViewById(R.id.tv_rank);
        avgRatioText = (TextView) findViewById(R.id.tv_avg_ratio);
        myRatioText = (TextView) findViewById(R.id.tv_my_ratio);
        maxRatioText = (TextView) findViewById(R.id.tv_max_ratio);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        avgTimeText = (TextView) findViewById(R.id.tv_avg_time);
        myTimeText = (TextView) findViewById(R.id.tv_my_time);
        bestTimeText = (TextView) findViewById(R.id.tv_max_time);

        annulusView = (AnnulusView) findViewById(R.id.av_distibution);
        distributionText = (TextView) findViewById(R.id.tv_distribution);
        distributionList = (RecyclerView) findViewById(R.id.rv_distribution);
        webView = (CustomWebView) findViewById(R.id.webview);

        // Segment taps pass the band index straight to showDistribution, which depends on the
        // lists being filled by a completed bind.
        annulusView.setOnClickListener(this::showDistribution);
        // The student grid shows five entries per row.
        distributionList.setLayoutManager(new GridLayoutManager(this, 5));
        distributionAdapter = new DistributionAdapter(null);
        distributionList.setAdapter(distributionAdapter);

        loadDiagnosis(taskId);
    }

    @Override
    protected void initViews() {
        // A missing extra leaves the id at 0, and that value is still sent in the request.
        taskId = getIntent().getLongExtra("taskid", 0);

        distributionTitles = new ArrayList<>();
        distributionTitles.add(getString(R.string.qualified_distribution));
        distributionTitles.add(getString(R.string.attention_distribution));
        distributionTitles.add(getString(R.string.better_distribution));
        distributionTitles.add(getString(R.string.best_distribution));

        userGroups = new ArrayList<>();
        ratios = new ArrayList<>();
        counts = new ArrayList<>();
    }
}
