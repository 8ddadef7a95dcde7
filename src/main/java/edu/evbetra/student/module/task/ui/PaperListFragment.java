/*
 * Shows a paginated list of paper homework for the current subject and lets the student photograph
 * a paper. onArgumentsParsed builds the shared requestInput, which setListeners, onResume and both
 * pagination handlers then change, so it must exist before any of them run. fetchHomework sends
 * requestInput, and its callbacks hand the result to AppUtils.updateRecyclerList together with
 * refreshMode before setting the mode back to NORMAL. refreshMode works as a single in-flight
 * guard: onLoadMore and onRefresh do nothing unless it is NORMAL. Retail accounts also get a
 * subject chooser and a scanner, and each change of the current subject triggers a new fetch.
 */
package edu.evbetra.student.module.task.ui;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;

import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.utils.FileUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.library.view.recyclerview.OnRefreshListener;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.CurrentStateHolder;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.main.ui.State;
import edu.evbetra.student.module.me.ui.adapter.HomeworkAdapter;
import edu.evbetra.student.module.task.api.input.SubjectHomeworkInput;
import edu.evbetra.student.module.task.api.response.SubjectHomeworkInfo;
import edu.evbetra.student.module.task.entity.Config;
import edu.evbetra.student.module.task.entity.HomeworkItem;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.TaskResultCallback;
import edu.evbetra.student.view.dialog.SubjectIndicatorDialog;

import java.io.File;
import java.util.List;

public class PaperListFragment extends BaseFragment
		implements OnLoadMoreListener, OnRefreshListener,
		HomeworkAdapter.OnHomeworkClickListener, TaskResultCallback{
	public static final String TAG = PaperListFragment.class.getCanonicalName();

	private ImageView backButton;
	private ImageView takePhotoIcon;
	private TextView noClassText;
	private RelativeLayout cameraLayout;
	private TextView subjectText;
	private IRecyclerView recyclerView;
	private LoadMoreFooterView loadMoreFooter;
	/**
	 * Records which kind of fetch is running and is passed to updateRecyclerList with its result;
	 * NORMAL means no paging request is pending.
	 */
	@RefreshMode
	private int refreshMode;
	private HomeworkAdapter adapter;
	/**
	 * True only when the login has no class id (zero or less) and an empty class name; it blocks
	 * the camera and shows the no-class text.
	 */
	private boolean noClass;
	/**
	 * Set by each accepted row click and cleared 500 ms later, so repeated taps within that window
	 * are dropped.
	 */
	private boolean clickLocked;
	private SubjectHomeworkInput requestInput;
	private SubjectIndicatorDialog actionSheet;

	/**
	 * The code travels under the "FORWARD_DATA" extra; the only caller here passes 1102.
	 */
	private void openPaperPicture(int requireCode) {
		Intent intent = new Intent(getActivity(), PaperPictureActivity.class);
		intent.putExtra("FORWARD_DATA", requireCode);
		startActivity(intent);
	}

	/**
	 * Resetting to NORMAL after the list update lets the next refresh or load-more request start.
	 */
	private void onHomeworkLoaded(SubjectHomeworkInfo subjectHomeworkInfo) {
		AppUtils.updateRecyclerList(recyclerView, adapter,
				subjectHomeworkInfo.retlist, loadMoreFooter, refreshMode);
		refreshMode = RefreshMode.NORMAL;
	}

	public static Fragment newInstance() {
		return new PaperListFragment();
	}

	/**
	 * Runs the folder scan on a new thread so the file work stays off the main thread; it is
	 * started once from setListeners.
	 */
	private void scanPictureFolder() {
		new Thread(() -> {
					FileUtils.scanFolder(new File(Config.PIC_FOLDER));
				}
		).start();
	}

	/**
	 * Created only for retail accounts, so actionSheet stays null otherwise; the "all" entry is
	 * enabled in the subject list.
	 */
	private void initActionSheet() {
		final AppCompatActivity activity = (AppCompatActivity) getActivity();
		actionSheet = new SubjectIndicatorDialog();
		actionSheet.init(activity, activity.getSupportFragmentManager(), true);
		actionSheet.setIncludeAll(true);
	}

	@Override
	public void onHomeworkClick(int pos, HomeworkItem item) {
		if(!clickLocked) {
			// Marks the row as notified and redraws only that position before the detail screen
			// opens.
			item.notified = true;
			adapter.notifyItemChanged(pos);
			clickLocked = true;

			// The item id fills both tasktrackid and pflag, while subjectId comes from the current
			// subject rather than from the item.
			final TaskInfo task = new TaskInfo();
			task.lessonid = item.task__relatedresourceid;
			task.taskid = item.task_id;
			task.tasktrackid = item.id;
			task.tasktype = item.tasktype;
			task.finished = item.finished();
			task.name = item.resourcename;
			task.taskDesc = item.task__description;

			task.subjectId = SubjectManager.getInstance().getCurrentSubjectId();
			task.task__deliver_ut = item.deliver_ut;
			task.pflag = item.id;
			task.result_from = item.result_from;
			HomeworkUtils.openTaskDetail(getActivity(), task, this);

			// unlock clicks again after 500 ms
			AppUtils.runOnMainThreadDelayed(() -> clickLocked = false, 500L);
		}
	}

	/**
	 * Results reported back from the task detail screen are ignored.
	 */
	@Override
	public void onResult(TaskInfo task, BaseResponse response){
	}

	/**
	 * On error the spinner stops, the footer is hidden and the mode returns to NORMAL, so a later
	 * pull can retry.
	 */
	public void fetchHomework(SubjectHomeworkInput input) {
		ResponseObserver<SubjectHomeworkInfo> responseObserver  =
				new ResponseObserver.Builder<SubjectHomeworkInfo>()
						.setSuccessCallback(info -> onHomeworkLoaded(info))
						.setErrorCallback(e -> {
							recyclerView.setRefreshing(false);
							loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
							refreshMode = RefreshMode.NORMAL;
						})
						.build();
		ApiProvider.getTaskApi().fetchSubjectHomework(
				input.toMap()).subscribe(responseObserver);
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void onLoadMore() {
		// Starts a full reload: the page is reset, the footer is hidden and the pull spinner is
		// shown while the first page loads.
		if (refreshMode == RefreshMode.NORMAL) {
			requestInput.resetPage();
			refreshMode = RefreshMode.REFRESH;
			loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
			recyclerView.setRefreshing(true);
			fetchHomework(requestInput);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_paper_list;
	}

	/**
	 * Binds every view, wires the click handlers, sets up the adapter, and then either fetches the
	 * first page or leaves that to the subject change.
	 */
	@Override
	protected void setListeners() {
		backButton = (ImageView) findView(R.id.student_title_back_img);
		cameraLayout = (RelativeLayout) findView(R.id.rl_take_photo);
		takePhotoIcon = (ImageView) findView(R.id.iv_take_phote);
		noClassText = (TextView) findView(R.id.tv_no_class);
		recyclerView = (IRecyclerView) findView(R.id.rv_paper_task);
		recyclerView.setOnLoadMoreListener(this);
		recyclerView.setOnRefreshListener(this);
		loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

		backButton.setOnClickListener(view -> getActivity().onBackPressed());

		subjectText = (TextView) findView(R.id.tv_subject);
		subjectText.setText(SubjectManager.getInstance().getCurrentSubjectName() + " ▾");
		final View scannerView = findView(R.id.iv_scanner);
		// Retail accounts swap the back button for the subject label and also get the barcode
		// scanner.
		if(AppState.getLoginResponse().isRetail()) {
			subjectText.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			initActionSheet();
			subjectText.setOnClickListener(view -> actionSheet.showDialog());

			scannerView.setVisibility(View.VISIBLE);
			scannerView.setOnClickListener(view ->
					startActivity(new Intent(getActivity(), BarcodeActivity.class)));

			// Each change of the subject id clears lastid, so the request starts from the top of
			// the new subject's list.
			SubjectManager.getInstance().getCurrentSubjectIdLiveData().observe(this, subjectid -> {
				subjectText.setText(SubjectManager.getInstance().getCurrentSubjectName() + " ▾");
				requestInput.lastid = null;
				requestInput.subjectid = subjectid;
				fetchHomework(requestInput);
			});
		}
		else {
			subjectText.setVisibility(View.GONE);
		}

		cameraLayout.setOnClickListener(v -> {
			if (noClass) {
				ToastUtils.showToast(getAppContext(), R.string.paper_no_class);
			} else {
				final RxPermissions rxPermissions = new RxPermissions(getActivity());
				// Both camera and storage access are requested together; the picture screen opens
				// only if the single result reports all of them granted.
				rxPermissions
						.request(Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.subscribe(granted -> {
							if (granted) {
								openPaperPicture(1102);
							} else {
								ToastUtils.showToast(getAppContext(), R.string.camera_forbidden);
							}
						});
			}
		});

		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getAppContext());
		recyclerView.setLayoutManager(linearLayoutManager);
		// The adapter starts without items, which arrive later through updateRecyclerList; red
		// dots are hidden in this list.
		adapter = new HomeworkAdapter(null);
		adapter.setListener(this);
		adapter.setHideRedDot(true);
		recyclerView.setAdapter(adapter);

		if (noClass) {
			noClassText.setVisibility(View.VISIBLE);
		}

		// Retail accounts in the HOMEWORK state reset the subject id to 0 instead of fetching
		// here; all other accounts fetch at once.
		if(AppState.getLoginResponse().isRetail() && (CurrentStateHolder.getInstance().getCurrentState() == State.HOMEWORK)) {
			SubjectManager.getInstance().setCurrentSubjectId(0);
		}
		else {
			fetchHomework(requestInput);
		}

		scanPictureFolder();
	}

	@Override
	public void onRefresh() {
		// With items already loaded, this continues after the last one. For example, if the last
		// item's id is 57, lastid becomes 57, the mode switches to LOAD_MORE, the footer shows
		// LOADING and the pull spinner stops. With no items, only the page is reset and no request
		// is sent.
		if (refreshMode == RefreshMode.NORMAL) {
			final List<HomeworkItem> taskList = adapter.getItems();
			if (AppUtils.isEmpty(taskList)) {
				refreshMode = RefreshMode.NORMAL;
				requestInput.resetPage();
			} else {
				//refresh to load more since local data is not empty
				refreshMode = RefreshMode.LOAD_MORE;
				requestInput.lastid = taskList.get(taskList.size() - 1).id;
				loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
				recyclerView.setRefreshing(false);
				fetchHomework(requestInput);
			}
		}
	}

	@Override
	protected void onArgumentsParsed() {
		requestInput = new SubjectHomeworkInput();
		// Fixed filters, a catalog value of 64 and result_from "paper", limit the request to this
		// list's kind of homework.
		requestInput.setSearchCatalog(64);
		requestInput.result_from = "paper";
		requestInput.subjectid = SubjectManager.getInstance().getCurrentSubjectId();
		noClass = (AppState.getLoginResponse().classid <= 0)
				&& TextUtils.isEmpty(AppState.getLoginResponse().classname);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing lastid makes the next fetch start from the first item again.
		requestInput.lastid = null;
		if(AppState.getLoginResponse().isRetail() && (CurrentStateHolder.getInstance().getCurrentState() == State.HOMEWORK)) {
			SubjectManager.getInstance().fetchHasNewSubjects();
		}
	}
}
