/*
 * Lists weak knowledge points for a subject, either for a single task or as a paged history with
 * refresh, load-more and a grade filter. initViews reads the intent extras and the login response
 * into fields. The no-argument loadData then binds the views and sends the first request, so it
 * depends on initViews having run first. loadState allows only one refresh or load-more at a time
 * and is reset to NORMAL by showData or the error callback. The shared requestInput is changed in
 * place: refresh and load-more change its page, and the grade popup changes its grade_id.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.library.view.recyclerview.OnRefreshListener;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.input.GetTaskWeakInput;
import edu.evbetra.student.module.knowledge.ui.adapter.WeakHistoryAdapter;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.entity.Grade;
import edu.evbetra.student.module.main.entity.StudentLoginResponse;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.StatsGetWeakHistoryInput;
import edu.evbetra.student.module.me.api.response.StatsGetWeakHistoryOutput;
import edu.evbetra.student.module.task.ui.StudentVideoExplanationActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.ResponseObserver;

public class WeakpointHistoryActivity extends BaseActivity
		implements OnLoadMoreListener, OnRefreshListener, WeakHistoryAdapter.WeakHistoryClickListener {
	private int subjectId;

	//0: 空闲, 1: 刷新中, 2: 加载更多中
	@RefreshMode
	private int loadState;
	/**
	 * Built lazily on the first filter tap and reused after that, so its grade list reflects
	 * grade_range at that first tap.
	 */
	private PopupWindow popupWindow;
	private StatsGetWeakHistoryInput requestInput;
	private WeakHistoryAdapter adapter;

	/**
	 * When true, filterText is never looked up, so the only callers of setFilterArrow (the filter
	 * click and popup dismiss) never run.
	 */
	private boolean hideFilter;
	private String gradeName;
	private Integer gradeId;

	@Override
	public void onItemClick(int pos, StatsGetWeakHistoryOutput.OrderWeak weekpoint) {
		// The tapped item's id and name, together with the current subjectId, are passed to the
		// video explanation screen.
		Intent intent = new Intent(this, StudentVideoExplanationActivity.class);
		intent.putExtra("kpid", weekpoint.id);//知识点id
		intent.putExtra("subjectid", subjectId);
		intent.putExtra("knowledge_name", weekpoint.name);
		startActivity(intent);
	}

	@Override
	protected void initListeners() {

	}

	private ImageView backImage;
	private TextView titleText;
	private TextView filterText;
	private IRecyclerView recyclerView;
	private LoadMoreFooterView footerView;
	private FrameLayout filterLayout;

	/**
	 * A value of 0, the default when the extra is absent, means no task.
	 */
	private long taskId;//任务的taskid

	@Override
	protected void loadData() {
		recyclerView = (IRecyclerView) findViewById(R.id.rv_weakpoint);
		recyclerView.setOnLoadMoreListener(this);
		recyclerView.setOnRefreshListener(this);
		//没有指定任务时,才开放刷新和加载更多
		recyclerView.setRefreshEnabled(taskId == 0);
		recyclerView.setLoadMoreEnabled(taskId == 0);
		footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
		//返回、标题导航栏
		backImage = (ImageView) findViewById(R.id.student_title_back_img);
		titleText = (TextView) findViewById(R.id.student_title_content);
		titleText.setText(getString(R.string.student_week_point));
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//上部分学段配置
		filterLayout = (FrameLayout) findViewById(R.id.fl_filter);
		// With the filter hidden, the whole filter area is removed and no grade can be picked.
		if (hideFilter) {
			filterLayout.setVisibility(View.GONE);
		} else {
			filterText = (TextView) findViewById(R.id.tv_filter);
			filterText.setText(gradeName);
			filterText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showGradePopup();
					// The arrow points up while the popup is open; the popup's dismiss listener
					// turns it back down.
					setFilterArrow(R.drawable.up_tri);
				}
			});
		}

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter starts without a list; rows arrive through showData.
		adapter = new WeakHistoryAdapter(null);
		adapter.setListener(this);
		recyclerView.setAdapter(adapter);
		// The first request runs while loadState is NORMAL, with whatever page
		// StatsGetWeakHistoryInput starts on.
		loadData(requestInput);
	}

	@Override
	protected void initViews() {

		//获取参数
		Intent intent = getIntent();
		// When no subject is passed, the subject currently selected in SubjectManager is used.
		subjectId = intent.getIntExtra("subject_id"
				, SubjectManager.getInstance().getCurrentSubjectId());
		taskId = intent.getLongExtra("taskid", 0);//任务的taskid

		requestInput = new StatsGetWeakHistoryInput(subjectId);
		loadState = RefreshMode.NORMAL;
		//是否显示学段
		StudentLoginResponse loginResponse = AppState.getLoginResponse();
		gradeName = loginResponse.gradename;
		gradeId = loginResponse.gradeid;

		// The grade filter is hidden if the caller asks for it or if the login is a retail
		// account.
		hideFilter = intent.getBooleanExtra("hideFilter", false) ||
				loginResponse.isRetail();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_weakpoint_history;
	}

	@Override
	public void onLoadMore() {
		// Taps during another load are ignored. Otherwise the page is advanced before the request,
		// for example from 2 to 3.
		if (loadState == RefreshMode.NORMAL) {
			loadState = RefreshMode.LOAD_MORE;
			requestInput.page += 1;
			footerView.setStatus(LoadMoreFooterView.Status.LOADING);
			// This clears any refresh spinner so that only the footer shows progress during
			// load-more.
			recyclerView.setRefreshing(false);
			loadData(requestInput);
		}
	}

	private void loadData(StatsGetWeakHistoryInput input) {
		ResponseObserver<StatsGetWeakHistoryOutput> statusObserver =
				new ResponseObserver.Builder<StatsGetWeakHistoryOutput>()
						.setSuccessCallback(new ResponseObserver.SuccessCallback<StatsGetWeakHistoryOutput>() {
							@Override
							public void accept(StatsGetWeakHistoryOutput result) {
								showData(result);
							}
						}).setErrorCallback(e -> {
							// Both progress indicators are cleared so that an error never leaves a
							// spinner running.
							recyclerView.setRefreshing(false);
							footerView.setStatus(LoadMoreFooterView.Status.GONE);
							// A failed load-more gives back its page, so the next one asks for it again.
							if (loadState == RefreshMode.LOAD_MORE) {
								requestInput.page -= 1;
							}
							loadState = RefreshMode.NORMAL;
						}).build();
		// A task request sends only the task id, so the page and grade_id in the input have no
		// effect. That is why refresh and load-more are disabled when a task is given.
		if (taskId > 0) {
			GetTaskWeakInput localInput = new GetTaskWeakInput(taskId);
			ApiProvider.getTaskApi().getTaskWeak(localInput.toMap()).subscribe(statusObserver);
		} else {
			ApiProvider.getMeApi().statsGetWeakHistory(input.toMap()).subscribe(statusObserver);
		}
	}

	private void showData(StatsGetWeakHistoryOutput response) {
		// loadState is passed before it is reset, so this call sees which kind of load produced
		// the response.
		AppUtils.updateRecyclerList(
				recyclerView,
				adapter,
				response.order_weak,
				footerView,
				loadState);
		loadState = RefreshMode.NORMAL;
	}

	@Override
	public void onRefresh() {
		if (loadState == RefreshMode.NORMAL) {
			loadState = RefreshMode.REFRESH;
			// A refresh always restarts from page 1, whatever page load-more had reached.
			requestInput.page = 1;
			footerView.setStatus(LoadMoreFooterView.Status.GONE);
			recyclerView.setRefreshing(true);
			loadData(requestInput);
		}
	}

	private void showGradePopup() {
		if (popupWindow == null) {
			View layout = getLayoutInflater().inflate(R.layout.popup_statics, null);
			ViewGroup container = (ViewGroup) layout.findViewById(R.id.container);
			// Each grade in the login's grade_range gets one row, and each row's TextView carries
			// its Grade as a tag for the click handler.
			for (final Grade grade : AppState.getLoginResponse().grade_range) {
				ViewGroup item = (ViewGroup) getLayoutInflater().inflate(R.layout.popup_statics_item, container, false);
				TextView textView = (TextView) item.getChildAt(0);
				textView.setText(grade.name);
				textView.setTag(grade);
				container.addView(item);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the grade that is already selected only closes the popup, with
						// no new request.
						if (gradeId == grade.id) {
							popupWindow.dismiss();
						} else {
							Grade selectedGrade = (Grade) v.getTag();
							gradeId = selectedGrade.id;
							requestInput.grade_id = gradeId;
							// A new grade restarts paging at page 1 before the list is reloaded
							// for that grade.
							requestInput.page = 1;
							CharSequence text = ((TextView) v).getText();
							filterText.setText(text);

							popupWindow.dismiss();

							loadData(requestInput);
						}
					}
				});
			}
			popupWindow = new PopupWindow(layout,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			ColorDrawable drawable = new ColorDrawable(0x0b000000);
			popupWindow.setBackgroundDrawable(drawable);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setFilterArrow(R.drawable.down_tri);
				}
			});
		}

		// The popup is anchored at the filter area with no offset.
		AppUtils.showPopupAtLocation(popupWindow, findViewById(R.id.fl_filter), 0, 0);
	}

	private void setFilterArrow(int drawableResId) {
		Drawable drawable = getResources().getDrawable(drawableResId);
		// setCompoundDrawables draws using the bounds already set on the drawable, so these must
		// be set to its intrinsic size first or the arrow will not appear.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		filterText.setCompoundDrawables(null, null, drawable, null);
	}
}
