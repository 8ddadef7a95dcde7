/*
 * Shows one student's statistics and class ranking for a subject. loadStatistics and loadRankData
 * each send one request, and their success callbacks fill the statistics rows and the rank, trend
 * and weak-point views. The grade filter popup changes gradeId and reloads only the statistics,
 * because the ranking request carries only subjectId. A subject change delivered through
 * SubjectManager's LiveData reloads both and updates the title. initViews must run before
 * initListeners and loadData, because they read subjectId, filterLabel and showOtherSubject, which
 * it sets.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.evbetra.library.model.WeakItem;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.entity.Grade;
import edu.evbetra.student.module.main.entity.StudentLoginResponse;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.api.input.ChildRankByGradeInput;
import edu.evbetra.student.module.task.api.input.ChildStatisticsByGradeInput;
import edu.evbetra.student.module.task.api.response.ChildRankByGradeOutput;
import edu.evbetra.student.module.task.api.response.ChildStatisticsByGradeOutput;
import edu.evbetra.student.module.task.entity.StatisticsItem;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.function.Callback;
import edu.evbetra.student.view.StatisticsItemView;
import edu.evbetra.student.view.XCFlowLayout;
import edu.evbetra.student.view.dialog.SubjectIndicatorDialog;

import java.util.ArrayList;
import java.util.List;

public class GradeStatisticsActivity extends BaseActivity {

    private TextView rankText;
    private TextView ratioText;
    private XCFlowLayout flowContainer;

    private Button pairButton;
    private TextView changeTargetText;

    private TextView confirmText;
    private ImageView refreshImage;
    private FrameLayout filterLayout;
    private TextView filterText;
    private TextView increaseText;
    private TextView otherSubjectText;

    private PopupWindow filterPopup;

    private int subjectId;
    private LinearLayout statisticsContainer;
    private TextView backText;
    private ImageView backImage;
    private TextView titleText;

    private List<StatisticsItem> statisticsItems;
    private boolean isRecommendMode;
    private Integer gradeId;
    private String filterLabel;
    private boolean showOtherSubject;
    private SubjectIndicatorDialog subjectDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grade_statistics;

    }

    @Override
    protected void initListeners() {
        // titleText is looked up here as well as in loadData, since it is needed for the initial
        // subject name before loadData runs.
        backImage = (ImageView) findViewById(R.id.student_title_back_img);
        titleText = (TextView) findViewById(R.id.student_title_content);
        titleText.setText(SubjectManager.getInstance().getSubjectName(subjectId));

        backImage.setOnClickListener(v -> finish());
    }

    @Override
    protected void loadData() {
        rankText = (TextView) findViewById(R.id.tv_rank);
        increaseText = (TextView) findViewById(R.id.tv_increase);
        ratioText = (TextView) findViewById(R.id.tv_ratio);
        flowContainer = (XCFlowLayout) findViewById(R.id.flow_container);

        pairButton = (Button) findViewById(R.id.bt_pair);
        changeTargetText = (TextView) findViewById(R.id.tv_change_target);

        statisticsContainer = (LinearLayout) findViewById(R.id.container);

        backText = (TextView) findViewById(R.id.student_title_back);
        backImage = (ImageView) findViewById(R.id.student_title_back_img);
        titleText = (TextView) findViewById(R.id.student_title_content);

        confirmText = (TextView) findViewById(R.id.student_title_confirm);
        refreshImage = (ImageView) findViewById(R.id.student_title_refresh);

        filterLayout = (FrameLayout) findViewById(R.id.fl_filter);
        filterText = (TextView) findViewById(R.id.tv_filter);
        otherSubjectText = (TextView) findViewById(R.id.tv_other_subject);

        // Opening the popup flips the arrow up; the popup's dismiss listener flips it back down.
        filterText.setOnClickListener(v -> {
            showFilterPopup();
            setFilterIcon(R.drawable.up_tri);
        });
        filterText.setText(filterLabel);

        if (showOtherSubject) {
            otherSubjectText.setVisibility(View.VISIBLE);
            // The subject dialog is created only when the other-subject entry is visible, so
            // subjectDialog stays null otherwise.
            setupSubjectDialog();
        } else {
            otherSubjectText.setVisibility(View.GONE);
        }

        // The two requests are independent, so their parts of the screen can fill in either order.
        loadStatistics();
        loadRankData();

        // Reload when another subject is picked
        SubjectManager.getInstance().getCurrentSubjectIdLiveData().observe(this, aLong -> reloadIfSubjectChanged());
    }

    private void setFilterIcon(int resDrawable) {
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set to
        // its intrinsic size or the icon would have zero size.
        Drawable drawable = getResources().getDrawable(resDrawable);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        filterText.setCompoundDrawables(null, null, drawable, null);
    }

    private void showRank(ChildRankByGradeOutput childRankByGradeOutput) {

        // A negative avg_radio means no ranking is available: the rank shows as "--/count", the
        // ratio as "-%", and the trend text is hidden but keeps its space. Otherwise the ratio is
        // scaled to a percent string before formatting, e.g. 0.5 becomes "50.0".
        if (childRankByGradeOutput.ranking.avg_radio >= 0) {
            increaseText.setVisibility(View.VISIBLE);
            rankText.setText(childRankByGradeOutput.ranking.rank + "/" + childRankByGradeOutput.ranking.count);
            ratioText.setText(AppUtils.formatRoundedPercent("" + childRankByGradeOutput.ranking.avg_radio * 100.0));
        } else {
            rankText.setText("--/" + childRankByGradeOutput.ranking.count);
            ratioText.setText("-%");
            increaseText.setVisibility(View.INVISIBLE);
        }

        // The sign picks the wording and the absolute value fills it in, e.g. -2 uses
        // month_decrease with 2; zero has its own string.
        int monthIncrease = childRankByGradeOutput.ranking.month_increase;
        if (monthIncrease == 0) {
            increaseText.setText(R.string.month_increase_0);
        } else {
            int resString = monthIncrease < 0 ? R.string.month_decrease : R.string.month_increase;
            increaseText.setText(getString(resString, Math.abs(monthIncrease)));
        }

        List<WeakItem> weakItemList = childRankByGradeOutput.max_knowledge_points;
        // Tapping a weak knowledge point opens its video explanation with the point's id and name
        // and the subject currently shown.
        Callback<WeakItem> callback = new Callback<WeakItem>() {
            @Override
            public void accept(WeakItem result) {
                Intent intent = new Intent(GradeStatisticsActivity.this, StudentVideoExplanationActivity.class);
                intent.putExtra("kpid", result.id);
                intent.putExtra("subjectid", subjectId);
                intent.putExtra("knowledge_name", result.name);
                startActivity(intent);
            }
        };
        HomeworkUtils.fillTagLayout(getHostActivity(), weakItemList, flowContainer, callback,
                new HomeworkUtils.TagStyle(getResources().getColor(R.color.gray66), R.drawable.bg_border_gray));

        // This runs after the rank text was set above, so for retail logins it overrides both the
        // "rank/count" and the "--/count" forms.
        if (AppState.getLoginResponse().isRetail()) {
            rankText.setText("--");
        }
    }

    private void showStatistics(ChildStatisticsByGradeOutput childStatisticsByGradeOutput) {
        // The list is cleared because this runs again on every filter or subject change and would
        // otherwise accumulate rows.
        statisticsItems.clear();
        String per = getString(R.string.per);
        String[] stringArray = getResources().getStringArray(R.array.statistics_items);
        ChildStatisticsByGradeOutput.Data data = childStatisticsByGradeOutput.data;
        // The rows follow the order of these calls, not the array order: index 10 comes before 9
        // and 11. statistics_items must therefore hold at least 12 entries.
        statisticsItems.add(new StatisticsItem(stringArray[0], data.preview_task_count + "", ""));
        statisticsItems.add(new StatisticsItem(stringArray[1], data.exam_task_count + "", ""));
        statisticsItems.add(new StatisticsItem(stringArray[2], data.lesson_task_count + "", ""));
        statisticsItems.add(new StatisticsItem(stringArray[3], data.correct_count + per, ""));
        statisticsItems.add(new StatisticsItem(stringArray[4], data.wrong_count + per, ""));
        statisticsItems.add(new StatisticsItem(stringArray[5], data.reviseret_count + per, ""));
        statisticsItems.add(new StatisticsItem(stringArray[6], AppUtils.formatRoundedPercent(data.avg_radio * 100.0 + ""), ""));
        statisticsItems.add(new StatisticsItem(stringArray[7], data.knowledge_point_count + per, ""));
        // The most-frequent knowledge point row appears only when the object is present; an empty
        // name or the literal text "null" leaves its value blank.
        if (data.max_count_knowledge_point != null) {
            if (TextUtils.isEmpty(data.max_count_knowledge_point.name)
                    || "null".equalsIgnoreCase(data.max_count_knowledge_point.name)) {
                statisticsItems.add(new StatisticsItem(stringArray[8], "", ""));
            } else {
                statisticsItems.add(new StatisticsItem(stringArray[8], data.max_count_knowledge_point.name + "", ""));
            }
        }
        statisticsItems.add(new StatisticsItem(stringArray[10], data.question_video_view_num + per, ""));

        // The two extra video rows appear only while no grade is selected, that is in recommend
        // mode or after picking the recommend entry.
        if (gradeId == null) {
            statisticsItems.add(new StatisticsItem(stringArray[9], data.weakknowledge_video_view_num + per, ""));
            statisticsItems.add(new StatisticsItem(stringArray[11], data.yjlesson_video_view_num + per, ""));
        }

        // Views are rebuilt from scratch each time, so the container always matches the current
        // list.
        statisticsContainer.removeAllViews();
        for (StatisticsItem item : statisticsItems) {
            StatisticsItemView itemView = new StatisticsItemView(this);
            itemView.setData(item.name, item.my, item.other);
            statisticsContainer.addView(itemView);
        }
    }

    @Override
    protected void initViews() {
        statisticsItems = new ArrayList<>();

        Intent intent = getIntent();
        // Defaults to subject 1 when the extra is missing. Setting it on SubjectManager keeps
        // reloadIfSubjectChanged from reloading when the current id is delivered.
        subjectId = intent.getIntExtra("subject_id", 1);
        SubjectManager.getInstance().setCurrentSubjectId(subjectId);
        showOtherSubject = intent.getBooleanExtra("SHOW_OTHER_SUBJECT", false);

        StudentLoginResponse loginResponse = AppState.getLoginResponse();

        // Without grade and class the statistics fall back to the recommended view
        isRecommendMode = loginResponse.gradeid == 0 && loginResponse.classid == 0;
        // A null gradeId sends the statistics request without a grade; otherwise the student's own
        // grade is the initial filter.
        gradeId = isRecommendMode ? null : loginResponse.gradeid;
        filterLabel = isRecommendMode ? getString(R.string.recommend) : loginResponse.gradename;
    }

    /**
     * Called by the LiveData observer. It reloads only when the shared current id differs from the
     * one shown, and it keeps subjectId, the title and both requests in step.
     */
    public void reloadIfSubjectChanged() {
        int currentSubjectId = SubjectManager.getInstance().getCurrentSubjectId();
        if (subjectId != currentSubjectId) {
            subjectId = currentSubjectId;
            titleText.setText(SubjectManager.getInstance().getSubjectName(subjectId));
            loadStatistics();
            loadRankData();
        }
    }

    private void setupSubjectDialog() {
        subjectDialog = new SubjectIndicatorDialog();
        subjectDialog.init(this, getSupportFragmentManager(), false);

        otherSubjectText.setOnClickListener(v -> subjectDialog.showDialog());
    }

    private void loadStatistics() {
        // gradeId may be null here, in recommend mode or after choosing the recommend entry.
        ChildStatisticsByGradeInput input = new ChildStatisticsByGradeInput(subjectId, gradeId);
        ResponseObserver<ChildStatisticsByGradeOutput> observer = new ResponseObserver.Builder<ChildStatisticsByGradeOutput>()
                .setSuccessCallback(childStatisticsByGradeOutput -> {
                    showStatistics(childStatisticsByGradeOutput);
                }).build();
        ApiProvider.getTaskApi().getChildStatisticsByGrade(input.toMap()).subscribe(observer);
    }

    private void showFilterPopup() {
        // The popup is built once and reused, so isRecommendMode and grade_range are read only on
        // the first open.
        if (filterPopup == null) {
            View popupStatics = getLayoutInflater().inflate(R.layout.popup_statics, null);
            ViewGroup itemContainer = (ViewGroup) popupStatics.findViewById(R.id.container);

            ViewGroup popupStaticsItem = (ViewGroup) getLayoutInflater().inflate(R.layout.popup_statics_item, itemContainer, false);
            TextView recommend = (TextView) popupStaticsItem.getChildAt(0);
            recommend.setText(getString(R.string.recommend));
            recommend.setOnClickListener(v -> {
                // Choosing recommend clears the grade filter and reloads only the statistics; the
                // ranking does not depend on the grade.
                gradeId = null;
                CharSequence text = ((TextView) v).getText();
                filterText.setText(text);
                loadStatistics();
                filterPopup.dismiss();
            });
            itemContainer.addView(popupStaticsItem);

            if (!isRecommendMode) {
                // Grade entries are offered only outside recommend mode, i.e. when the login has a
                // grade or class.
                for (Grade grade : AppState.getLoginResponse().grade_range) {
                    ViewGroup item = (ViewGroup) getLayoutInflater().inflate(R.layout.popup_statics_item, itemContainer, false);
                    TextView label = (TextView) item.getChildAt(0);
                    label.setText(grade.name);
                    // The Grade is stored as the view's tag so the click listener can read its id
                    // back from the clicked view.
                    label.setTag(grade);
                    itemContainer.addView(item);

                    label.setOnClickListener(v -> {
                        Grade tag = (Grade) v.getTag();
                        gradeId = tag.id;
                        CharSequence text = ((TextView) v).getText();
                        filterText.setText(text);
                        loadStatistics();
                        filterPopup.dismiss();
                    });
                }
            }


            // The popup fills the screen and is focusable, so it receives key input such as Back
            // while open.
            filterPopup = new PopupWindow(popupStatics, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            filterPopup.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x0b000000);
            filterPopup.setBackgroundDrawable(dw);
            filterPopup.setOnDismissListener(() -> setFilterIcon(R.drawable.down_tri));
        }
        // Each call, including reuse of the cached popup, shows it positioned against the filter
        // layout.
        AppUtils.showPopupAtLocation(filterPopup, findViewById(R.id.fl_filter), 0, 0);
    }

    public void loadRankData() {
        ResponseObserver<ChildRankByGradeOutput> observer = new ResponseObserver.Builder<ChildRankByGradeOutput>()
                .setSuccessCallback(childRankByGradeOutput -> {
                    showRank(childRankByGradeOutput);
                }).build();
        // The ranking request carries only subjectId, which is why grade filter changes do not
        // call this method.
        ApiProvider.getTaskApi().getChildRankByGrade(new ChildRankByGradeInput(subjectId).toMap()).subscribe(observer);
    }
}
