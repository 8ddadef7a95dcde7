/*
 * Points ranking screen. The month and year tabs and the class-or-school filter popup all edit one
 * shared IntegralRankInput and call loadRank, which sends it to the API and passes the reply to
 * showRank for the adapter. initViews derives isAllSchool, className and the starting input from
 * the login data, so loadData, which wires the views and makes the first request, needs initViews
 * to have run first. showRank numbers the rows, puts the student's own row on top, and trims the
 * list to that row for retail accounts.
 */
package edu.evbetra.student.module.me.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.entity.StudentLoginResponse;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.IntegralRankInput;
import edu.evbetra.student.module.me.api.response.IntegralRankOutput;
import edu.evbetra.student.module.me.ui.adapter.RankAdapter;
import edu.evbetra.student.module.task.ui.IntegralInfoActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.DividerDecoration;

import io.reactivex.Observable;

import java.util.List;

/**
 * 积分排行
 */
public class IntegralActivity extends BaseActivity
{

    private LinearLayout detailLayout;
    private FrameLayout filterLayout;
    private TextView filterText;

    private FrameLayout monthLayout;

    /**
     * 月
     */
    private TextView monthText;
    /**
     * 年
     */
    private FrameLayout yearLayout;
    private TextView yearText;
    private RecyclerView rankList;
    private RankAdapter rankAdapter;
    private PopupWindow filterPopup;

    private TextView titleView;
    private TextView introText;

    /**
     * Shared, mutable request state: type is month or year, and class_id is 1 for the class
     * ranking and 0 for the whole school. Each tab or filter change edits one field and keeps the
     * other.
     */
    private IntegralRankInput rankInput;

    /**
     * True when the login has both gradeid and classid equal to 0; the class option is then hidden
     * and only the school ranking is offered.
     */
    private boolean isAllSchool;

    private String className;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_integral;
    }

    private void setArrowDrawable(int id)
    {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first; with empty bounds the arrow would not show.
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        filterText.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Only the text views' enabled flags change; clicks are taken by the surrounding layouts, so a
     * disabled text does not block taps.
     */
    private void toggleTabs(View enabledView, View disabledView)
    {
        enabledView.setEnabled(true);
        disabledView.setEnabled(false);
    }

    private void loadRank(IntegralRankInput input)
    {
        ApiProvider.getMeApi().integralRank(input.toMap())
                .subscribe(ResponseObserver.subscribe((IntegralRankOutput response) ->
                {
                    showRank(response);
                }));
    }

    private void showRank(IntegralRankOutput response)
    {
        if (null != response.result_list)
        {
            List<IntegralRankOutput.Rank> result_list = response.result_list;

            // Competition ranking over a list assumed sorted by total, highest first: a row gets a
            // new rank, its 1-based position, only when its total drops below the previous one.
            // Totals 90, 90, 80 give ranks 1, 1, 3.
            int currentTotal = Integer.MAX_VALUE;
            int currentRank = Integer.MIN_VALUE;

            // equal totals share a rank
            for (int i = 0; i < result_list.size(); i ++)
            {
                IntegralRankOutput.Rank rank = result_list.get(i);
                // A total equal to or above the last one keeps the current rank, so out-of-order
                // rows never raise a rank.
                if (rank.total < currentTotal)
                {
                    currentTotal = rank.total;
                    currentRank = i + 1;
                }
                rank.rank_num = currentRank;
            }

            // The student's own row takes rank_num from the server, not from the loop, and is
            // inserted at position 0. result_list must therefore be a mutable list, and the shown
            // list is one row longer than what the server sent.
            IntegralRankOutput.Rank rank = new IntegralRankOutput.Rank();
            rank.rank_num = response.rank_num;
            rank.student_name = AppState.getLoginResponse().realname;
            rank.student_avatar = AppState.getLoginResponse().avatar_url;
            rank.student = response.student_integral;
            rank.total = response.integral_total;
            result_list.add(0, rank);
        }
        // For retail accounts only the first row, the student's own one inserted above, is kept
        // and shown as rank 1; otherwise every row passes through unchanged. A null result_list
        // reaches setItems as null.
        List<IntegralRankOutput.Rank> items = null == response.result_list ? null :
                Observable.fromIterable(response.result_list)
                        .take(AppState.getLoginResponse().isRetail() ? 1 : response.result_list.size())
                        .map(rank ->
                        {
                            if (AppState.getLoginResponse().isRetail())
                            {
                                rank.rank_num = 1;
                            }
                            return rank;
                        })
                        .toList().blockingGet();
        rankAdapter.setItems(items);

    }

    private void showFilterPopup()
    {
        // Built once and reused, so the class text and listeners bound here reflect isAllSchool
        // and className as they were at the first opening.
        if (filterPopup == null)
        {
            View content = getLayoutInflater().inflate(R.layout.popup_integral, null);
            filterPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            filterPopup.setFocusable(true);
            // A non-null translucent background together with focusable lets taps outside and the
            // back key dismiss the popup.
            filterPopup.setBackgroundDrawable(new ColorDrawable(0x0b000000));
            // Any dismissal restores the down arrow that the filter click switched to up.
            filterPopup.setOnDismissListener(() ->
            {
                setArrowDrawable(R.drawable.down_tri);
            });

            TextView classTv = (TextView) content.findViewById(R.id.tv_class);
            TextView schoolTv = (TextView) content.findViewById(R.id.tv_school);
            if (!isAllSchool)
            {
                if (!TextUtils.isEmpty(className))
                {
                    classTv.setText(className);
                }
                classTv.setOnClickListener(view ->
                {
                    // Choosing class sets class_id to 1 and keeps the current month or year type.
                    rankInput.class_id = 1;
                    loadRank(rankInput);
                    filterPopup.dismiss();
                    filterText.setText(classTv.getText());
                });

            }
            else
            {
                classTv.setVisibility(View.GONE);
            }

            schoolTv.setOnClickListener(view ->
            {
                rankInput.class_id = 0;
                loadRank(rankInput);
                filterPopup.dismiss();
                filterText.setText(schoolTv.getText());
            });
        }
        AppUtils.showPopupAtLocation(filterPopup, findViewById(R.id.fl_filter), 0, 0);

    }

    @Override
    protected void initViews()
    {
        StudentLoginResponse loginResponse = AppState.getLoginResponse();
        isAllSchool = loginResponse.gradeid == 0 && loginResponse.classid == 0;
        // Grade and class names joined without a separator; used as the filter label and the class
        // option's text.
        className = loginResponse.gradename + loginResponse.classname;

        // Starts on the monthly ranking, scoped to the class unless the student has neither grade
        // nor class.
        rankInput = new IntegralRankInput("month", isAllSchool ? 0 : 1);
    }

    @Override
    protected void initListeners()
    {
        findViewById(R.id.student_title_back_img).setOnClickListener(view -> finish());
    }

    @Override
    protected void loadData()
    {
        detailLayout = (LinearLayout) findViewById(R.id.ll_integral_detail);
        filterLayout = (FrameLayout) findViewById(R.id.fl_filter);
        filterText = (TextView) findViewById(R.id.tv_filter);

        monthLayout = (FrameLayout) findViewById(R.id.fl_month);
        monthText = (TextView) findViewById(R.id.tv_month);
        yearLayout = (FrameLayout) findViewById(R.id.fl_year);
        yearText = (TextView) findViewById(R.id.tv_year);
        rankList = (RecyclerView) findViewById(R.id.rv_rank);

        titleView = (TextView) findViewById(R.id.student_title_content);
        introText = (TextView) findViewById(R.id.student_title_introduction);
        titleView.setText(getString(R.string.rank_list));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rankList.addItemDecoration(new DividerDecoration(this));
        rankList.setLayoutManager(linearLayoutManager);

        rankAdapter = new RankAdapter(null);
        rankList.setAdapter(rankAdapter);

        monthLayout.setOnClickListener(v ->
        {
            toggleTabs(monthText, yearText);
            rankInput.type = "month";
            loadRank(rankInput);
        });
        yearLayout.setOnClickListener(v ->
        {
            toggleTabs(yearText, monthText);
            rankInput.type = "year";
            loadRank(rankInput);
        });

        detailLayout.setOnClickListener(v -> startActivity(new Intent(IntegralActivity.this,
                IntegralDetailActivity.class)));

        filterText.setOnClickListener(v ->
                {
                    showFilterPopup();
                    setArrowDrawable(R.drawable.up_tri);
                }
        );

        // The label starts in step with rankInput's initial class_id: all school for 0, className
        // for 1.
        filterText.setText(isAllSchool ? getString(R.string.all_school) :
                className);

        introText.setOnClickListener(view -> startActivity(new Intent(this, IntegralInfoActivity.class)));

        loadRank(rankInput);
    }
}
