/*
 * Lets a student collect photos of paper answer sheets, upload them and wait while the server
 * marks them. Sheets come from one of two screens. The camera screen returns the whole edited
 * list. The scanner screen returns images whose barcode is decoded, checked with the server and
 * kept unique by a BarcodeManager. Submitting checks paper numbers and missing pages, makes sure
 * an upload token is held, then uploads every sheet that has no remote url yet on a four-thread
 * pool. Upload threads report back through a main-looper Handler, which also drives the status
 * poll, the pending-queue poll and the one-second countdown shown in the message dialog; clearing
 * that Handler stops all of these loops at once.
 */
package edu.evbetra.student.module.task.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.CommonDialog;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiConfig;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.ui.PictureActivity;
import edu.evbetra.student.module.main.ui.StudentH5Activity;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.StuGetQiniuTokenInput;
import edu.evbetra.student.module.me.api.response.QiNiuToken;
import edu.evbetra.student.module.task.api.input.PagerNumberInput;
import edu.evbetra.student.module.task.api.input.PaperPendinginput;
import edu.evbetra.student.module.task.api.input.PaperTaskStatusInput;
import edu.evbetra.student.module.task.api.input.SubmitPaperworkInput;
import edu.evbetra.student.module.task.api.response.PagerNumberOutput;
import edu.evbetra.student.module.task.api.response.PaperPendingOutput;
import edu.evbetra.student.module.task.api.response.PaperTaskStatusOutput;
import edu.evbetra.student.module.task.api.response.SubmitPaperworkOutput;
import edu.evbetra.student.module.task.entity.Picture;
import edu.evbetra.student.module.task.entity.StudentOneQuestionInfo;
import edu.evbetra.student.module.task.ui.adapter.PaperPictureAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.BarcodeDecoder;
import edu.evbetra.student.utils.BarcodeManager;
import edu.evbetra.student.utils.IntegralService;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.ResponseSubscriber;
import edu.evbetra.student.view.DividerItemDecoration;
import edu.evbetra.student.view.dialog.ResultDialog;
import edu.evbetra.student.view.dialog.TaskResultDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PaperPictureActivity extends BaseActivity implements
		PaperPictureAdapter.OnPictureActionListener, BarcodeDecoder.DecodeCallback {

	static {
		// Runs once, when the class is first loaded, so the native code the barcode decoder relies
		// on is present before any decoding.
		System.loadLibrary("opencv_java3");
	}

	/**
	 * The codes from here to UPLOAD_AGAIN are Handler message kinds; they only need to differ from
	 * one another.
	 */
	private final static int UPDATE_TIME = 233;

	private final static int UPDATE_STATES = 232;

	private final static int QUIT = 234;

	private final static int BARCODE_ERROR = 235;

	private final static int COUNTDOWN = 236;

	private final static int UPLOAD_SUCCESS = 3436;

	private final static int UPLOAD_FAILURE = 3437;

	private final static int UPLOAD_AGAIN = 3435;

	/**
	 * Capture modes arrive as FORWARD_DATA and are reused as request codes, so onActivityResult
	 * can tell which screen replied.
	 */
	private final static int ID_SINGLE_PIC = 1102;

	private final static int ID_MULTI_PICS = 2012;

	private final static int REQUEST_RETRY_BARCODE = 3351;

	/**
	 * onAddClicked refuses to open capture once the list holds this many sheets.
	 */
	private final static int MAX_CAPTURE_COUNT = 20;

	/**
	 * Preferences key; a stored value above zero means the help has already been shown, so capture
	 * opens directly.
	 */
	private final static String TAKE_PICTURE_HELP = "should_show_help";

	/**
	 * Capture mode from the launching intent; only ID_SINGLE_PIC and ID_MULTI_PICS open a screen,
	 * and any other value opens none.
	 */
	private int forwardData;

	/**
	 * Progress and error dialog, created once in loadData and reused for every message on this
	 * page.
	 */
	private ResultDialog messageDialog;

	/**
	 * Token for the upload SDK. It is empty until fetchUploadToken succeeds and is set to empty
	 * again when fetching throws an error.
	 */
	private String uploadToken;

	/**
	 * Queue size from the pending poll. After a submit it is -1, meaning not known yet, which
	 * changes both the countdown text and the tick rule.
	 */
	private int pendingCount;

	/**
	 * Seconds left in the displayed wait, lowered by one on each COUNTDOWN tick.
	 */
	private int countdown;

	/**
	 * Milliseconds that showFailure leaves its message on screen before resetting the page.
	 */
	private final int retryDelay = 3000;

	private TextView uploadButton;

	private CommonDialog confirmDialog;

	private TaskResultDialog resultDialog;

	private BarcodeDecoder barcodeScanner;

	private BarcodeManager barcodeManager;

	/**
	 * Id returned by submitPaperwork; pollPaperStatus does nothing while it is empty.
	 */
	private String paperTaskId;

	private PopupWindow lackPicturePopup;

	/**
	 * Fixed pool of UploadThread.MAX_UPLOAD_SIZE threads, so at most four uploads run together and
	 * the rest wait in the pool's queue.
	 */
	private ExecutorService uploadExecutor;

	private PaperPictureAdapter pictureAdapter;

	/**
	 * Bound to the main looper, so messages sent from upload threads are handled on the UI thread,
	 * where the adapter and dialogs may be touched.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_STATES:
					Log.i("====_PaperPicture", "handleMessage: UPDATE_STATES");
					pollPaperStatus();
					// Reposts itself every 4 seconds, so the status poll keeps running until the
					// handler is cleared, as happens on success or failure.
					handler.sendEmptyMessageDelayed(UPDATE_STATES, 4000);
					break;
				case UPDATE_TIME:
					Log.i("====_PaperPicture", "handleMessage: UPDATE_TIME");
					// Fires once the server's timer has run out and asks for a fresh queue count,
					// which also restarts the countdown.
					pollPendingCount();
					break;
				case QUIT:
					finish();
				case BARCODE_ERROR:
					String code = (String) msg.obj;
					ToastUtils.showToast(getApplicationContext(), R.string.barcode_error2);
					onBarcodeError(code);
					// The last item in the list is the sheet marked unrecognized.
					pictureAdapter.markUnrecognized(pictureAdapter.getItems().size() - 1);
					break;
				case COUNTDOWN:
					// Trace: after submitting 3 sheets, countdown starts at 40 and pendingCount is
					// -1, so the tick repeats until countdown reaches 0 and then asks the server
					// for the queue. Once pendingCount is 0 or more, the tick always reschedules
					// and UPDATE_TIME takes over refreshing the numbers.
					--countdown;
					updateCountdownText(countdown);
					if (countdown > 0 || pendingCount >= 0) {
						sendEmptyMessageDelayed(COUNTDOWN, 1000);
					} else {
						pollPendingCount();
					}
					break;
				case UPLOAD_AGAIN: {
					// Drops any pending poll, tick or delayed reset, so a new upload round does
					// not mix with an old wait.
					handler.removeCallbacksAndMessages(null);
					List<Picture> pictures = pictureAdapter.getItems();
					if (!AppUtils.isEmpty(pictures)) {
						List<Picture> list = new ArrayList<>();
						for (final Picture p : pictures) {
							// The failed flag is cleared so that sheets which failed last round
							// are uploaded again; only unrecognized sheets stop the round here.
							p.failed = false;
							if (p.unRec || p.failed) {
								showFailure(getString(R.string.upload_remsg));
								return;
							}
							// Only sheets without a remote url are uploaded; sheets that got one
							// in an earlier round keep it and are skipped.
							if (TextUtils.isEmpty(p.img)) {
								list.add(p);
							}
						}
						// When every sheet already has a url, uploading is skipped and the work is
						// submitted at once.
						if (AppUtils.isEmpty(list)) {
							onUploadSuccess();
						} else {
							// Shows the progress text with a count of 1 until the first upload
							// result replaces it with the real count.
							messageDialog.showMessage(HtmlUtils.fromHtml(getString(R.string.upload_msg, 1)));
							uploadPictures(list);
						}
					}
					break;
				}
				case UPLOAD_SUCCESS:
					Picture s = (Picture) msg.obj;
					Log.i("====_PaperPicture", String.format("success: %s", s.local));
					onPictureResult(s);
					break;
				case UPLOAD_FAILURE:
					Picture f = (Picture) msg.obj;
					Log.i("====_PaperPicture", String.format("falied: %s", f.local));
					f.failed = true;
					onPictureResult(f);
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}

		// Called once for each finished upload. It counts over the whole list rather than this
		// round, because sheets uploaded earlier still count as done. The round ends only when
		// every sheet has either failed or has a url: with 5 sheets, 4 uploaded and 1 failed gives
		// 5 and calls onUploadFailed, while 5 uploaded calls onUploadSuccess. Until then each
		// result only refreshes the count shown.
		void onPictureResult(Picture pic) {
			int uploadSize = 0, failedSize = 0;
			List<Picture> pictures = pictureAdapter.getItems();
			for (Picture picture : pictures) {
				if (picture.failed) {
					++failedSize;
				}
				if (!TextUtils.isEmpty(picture.img)) {
					++uploadSize;
				}
			}
			messageDialog.showMessage(HtmlUtils.fromHtml(getString(R.string.upload_msg, uploadSize)));
			if (failedSize + uploadSize == pictures.size()) {
				if (failedSize == 0) {
					onUploadSuccess();
				} else {
					onUploadFailed();
				}
			}
		}
	};

	/**
	 * Opens the capture screen for the given mode and uses that mode as the request code.
	 */
	private void launchCapture(int forwardData) {
		Intent intent = null;
		// The scanner screen replies with image paths and a status, which onActivityResult passes
		// to handleScanResult.
		if (forwardData == ID_MULTI_PICS) {
			intent = new Intent();
			intent.setClass(PaperPictureActivity.this, OpenNoteScannerActivity.class);
		} else if (forwardData == ID_SINGLE_PIC) {
			intent = new Intent(PaperPictureActivity.this, FlagCameraActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("target", "camera");
			// The camera screen gets a copy of the current list (the adapter's own is read-only),
			// adds to it and returns the full edited list, which replaces the adapter contents in
			// onActivityResult.
			bundle.putSerializable("pictures", new ArrayList<>(pictureAdapter.getItems()));
			intent.putExtras(bundle);
		}

		if (intent != null) {
			startActivityForResult(intent, forwardData);
		}
	}

	/**
	 * Sends the paper ids to the server and hands the reply to checkPagerNumbers when it arrives.
	 */
	private void checkPaperNumber(PagerNumberInput pagerNumberInput, final Runnable runnable, final boolean detail) {
		ApiProvider.getTaskApi().getPaperNum(pagerNumberInput.toMap())
				.subscribe(ResponseObserver.subscribe((PagerNumberOutput pagerNumber) -> checkPagerNumbers(pagerNumber, runnable, detail)));
	}

	/**
	 * With an empty or missing data list, nothing is shown and the runnable never runs. The first
	 * entry that carries a message marks that paper failed, shows the message and stops. With
	 * detail set, BarcodeManager compares the held sheets against each paper's pages; if any paper
	 * lacks pages, the popup lists all papers with gaps and the runnable is skipped. Without
	 * detail, the runnable runs as soon as no entry carries a message.
	 */
	private void checkPagerNumbers(PagerNumberOutput response, final Runnable runnable, boolean detail) {
		if (!AppUtils.isEmpty(response.data)) {
			for (PagerNumberOutput.Data data : response.data) {
				if (!TextUtils.isEmpty(data.msg)) {
					pictureAdapter.markFailed(data.id);
					showFailure(data.msg);
					return;
				}
			}
			if (detail) {
				Map<PagerNumberOutput.Data, BarcodeManager.PageCheckResult> lackResults =
						barcodeManager.checkPages(pictureAdapter.getItems(), response.data);
				for (Map.Entry<PagerNumberOutput.Data, BarcodeManager.PageCheckResult> entry : lackResults.entrySet()) {
					PagerNumberOutput.Data data = entry.getKey();
					BarcodeManager.PageCheckResult result = entry.getValue();
					if (result.getMissingCount() > 0) {
						showLackDetail(lackResults);
						return;
					}
				}
				runnable.run();
			} else {
				runnable.run();
			}
		}
	}

	@Override
	public void onItemClicked(int position, Picture picture) {
		List<Picture> pictureList = pictureAdapter.getItems();
		ArrayList<PicAndVoiceItem> items = new ArrayList<>();
		for (Picture pic : pictureList) {
			PicAndVoiceItem item = new PicAndVoiceItem("file://" + pic.local);
			item.img = item.local;
			items.add(item);
		}
		StudentOneQuestionInfo task = new StudentOneQuestionInfo();
		task.position = position;
		Intent intent = new Intent(PaperPictureActivity.this, PictureActivity.class);
		intent.putExtra("FORWARD_DATA", items);
		intent.putExtra("TASK_INFO", task);
		startActivity(intent);
	}

	/**
	 * Frees the deleted sheet's barcode so the same sheet can be scanned and added again.
	 */
	@Override
	public void onItemDeleted(int position, Picture picture) {
		barcodeManager.removeBarcode(picture);
	}

	/**
	 * Handles each status poll. FAILURE marks every sheet unrecognized. SUCCESS with no error
	 * lists closes the wait and shows the result dialog. SUCCESS with errors marks only the sheets
	 * whose uploaded url appears in the error data. Any other status changes nothing, so polling
	 * simply goes on. Every failure goes through showFailure, which stops polling and resets the
	 * page after retryDelay.
	 */
	private void onPaperStatus(PaperTaskStatusOutput response) {
		Log.i("====_PaperPicture", "doOnGetPaperStatus: " + response.status + " " + response.msg);
		if (TextUtils.equals(response.status, "FAILURE")) {
			List<Picture> pictures = pictureAdapter.getItems();
			for (Picture pic : pictures) {
				pic.unRec = true;
			}
			showFailure(getString(R.string.upload_remsg));
		} else if (TextUtils.equals(response.status, "SUCCESS")) {
			if (AppUtils.isEmpty(response.errimgs) && AppUtils.isEmptyMap(response.images_err_detail)) {
				dismissMessageDialog();
				handler.removeCallbacksAndMessages(null);
				// The result dialog is built only once, so a SUCCESS reply to a poll still in
				// flight neither shows it again nor grants the points a second time.
				if (resultDialog == null) {
					resultDialog = new TaskResultDialog();
					resultDialog.setTasks(response.tasks);
					resultDialog.attach(this, getSupportFragmentManager());
					resultDialog.show();

					IntegralService.getInstance().grantIntegral(IntegralService.integralRule201);
				}
				Log.i("====_PaperPicture", "doOnGetPaperStatus: Success");
			} else if (!AppUtils.isEmptyMap(response.images_err_detail)) {
				// The error detail is keyed by uploaded image url and matched against each sheet's
				// img.
				Set<String> errorSet = response.images_err_detail.keySet();
				Log.i("====_PaperPicture", "doOnGetPaperStatus: UnSuccess");
				for (Picture pic : pictureAdapter.getItems()) {
					if (errorSet.contains(pic.img)) {
						pic.unRec = true;
					}
				}
				// Show error detail to user
				Map<String, String> errMap = response.images_err_detail;
				// Only the first message in the map's iteration order is shown to the user.
				String errorMsg = "";
				for (String msg : errMap.values()) {
					errorMsg = msg;
					break;
				}
				Log.i("====_PaperPicture", "doOnGetPaperStatus: " + errorMsg);
				showFailure(errorMsg);
			} else if (!AppUtils.isEmpty(response.errimgs)) {
				List<String> fails = response.errimgs;
				Log.i("====_PaperPicture", "doOnGetPaperStatus: UnSuccess");
				for (Picture pic : pictureAdapter.getItems()) {
					if (fails.contains(pic.img)) {
						pic.unRec = true;
					}
				}
				showFailure(getString(R.string.upload_remsg));
			}
		}
	}

	/**
	 * Requests an upload token; next runs only when retcode is 0. With a null next, as at startup,
	 * failures show nothing. A thrown error clears the token, so a later submit fetches it again.
	 */
	private void fetchUploadToken(final Runnable next) {
		StuGetQiniuTokenInput input = new StuGetQiniuTokenInput();
		input.resource_type = "img";
		ApiProvider.getMeApi().stuGetQiniuToken(input.toMap())
				.subscribe(new ResponseSubscriber() {
					public void onResponse(QiNiuToken response) {
						if (response.retcode == 0) {
							dismissLoading();
							uploadToken = response.uptoken;
							if (next != null) {
								next.run();
							}
						} else if (next != null) {
							dismissLoading();
							showFailure(getString(R.string.upload_remsg));
						}
					}

					@Override
					public void onError(Throwable t) {
						uploadToken = "";
						dismissLoading();
						if (next != null) {
							showFailure(getString(R.string.upload_remsg));
						}
					}

					@Override
					public void onNext(Object o) {
						onResponse((QiNiuToken) o);
					}
				});
	}

	/**
	 * Handles one scanned image. Status 0 sends it to the retry screen without decoding. Otherwise
	 * the barcode is decoded, and an empty or unparsable one also goes to the retry screen, with
	 * status 1. A new barcode is checked with the server before its sheet is added. A barcode
	 * already held shows the repeat dialog.
	 */
	private void handleScanResult(String path, final int status) {
		if (status == 0) {
			Intent intent = new Intent(PaperPictureActivity.this, RetryScannerActivity.class);
			intent.putExtra("url", path);
			intent.putExtra("status", status);
			startActivityForResult(intent, REQUEST_RETRY_BARCODE);
		} else {
			final String barcode = barcodeScanner.decode(path);
			if (TextUtils.isEmpty(barcode) || BarcodeManager.parseBarcode(barcode) == null) {
				Intent intent = new Intent(PaperPictureActivity.this, RetryScannerActivity.class);
				intent.putExtra("url", path);
				intent.putExtra("status", 1);
				startActivityForResult(intent, REQUEST_RETRY_BARCODE);
			} else if (!barcodeManager.containsBarcode(barcode)) {
				final Picture picture = new Picture();
				picture.local = path;
				picture.barcode = barcode;
				List<Integer> paperIds = new ArrayList<>();
				paperIds.add(picture.getTaskId());
				checkPaperNumber(new PagerNumberInput(paperIds), new Runnable() {
					@Override
					public void run() {
						try {
							// The server check is asynchronous, so the same barcode may have been
							// added in the meantime. The picture is added to the list only when
							// this does not throw.
							barcodeManager.addBarcode(barcode, path);
							pictureAdapter.addPicture(picture);
						} catch (BarcodeManager.BarcodeAlreadyExistException e) {
							showRepeatBarcodeDialog();
						}
					}
				}, false);
			} else {
				showRepeatBarcodeDialog();
			}
		}
	}

	/**
	 * Queues one UploadThread per sheet; each thread reports through the handler. An empty list
	 * counts as done and submits straight away. Sheets are queued only when a token is held and
	 * the executor exists.
	 */
	private void uploadPictures(List<Picture> pictures) {
		if (AppUtils.isEmpty(pictures)) {
			onUploadSuccess();
		} else {
			if (!TextUtils.isEmpty(uploadToken) && uploadExecutor != null) {
				for (Picture picture : pictures) {
					uploadExecutor.execute(new UploadThread(picture, uploadToken, handler));
				}
			}
		}
	}

	/**
	 * Builds one line for each paper that lacks pages: the missing count when its pages carry no
	 * suffix, otherwise the missing page names joined with "、".
	 */
	private void showLackDetail(Map<PagerNumberOutput.Data, BarcodeManager.PageCheckResult> lackResults) {
		initLackPopup();

		String detailMsg = "";
		for (Map.Entry<PagerNumberOutput.Data, BarcodeManager.PageCheckResult> entry :lackResults.entrySet()) {
			PagerNumberOutput.Data data = entry.getKey();
			BarcodeManager.PageCheckResult result = entry.getValue();
			if (result.getMissingCount() > 0) {
				if (!result.isSuffixed()) {
					detailMsg += getString(R.string.upload_detail, data.name, result.getMissingCount());
				} else {
					List<String> missingList = result.getMissingPages();
					detailMsg += getString(R.string.upload_detail_newmode, data.name,
							AppUtils.joinWithSeparator(missingList, "、"));
				}
			}
		}

		TextView detail = (TextView) lackPicturePopup.getContentView().findViewById(R.id.tv_detail);
		detail.setText(HtmlUtils.fromHtml(detailMsg));
		lackPicturePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_paper_pictrue;
	}

	@Override
	protected void initViews() {
		// Fetched early with no follow-up so the token is usually ready at submit time;
		// confirmSubmit fetches it again if it is still empty.
		fetchUploadToken(null);
		Intent intent = getIntent();
		forwardData = intent.getIntExtra("FORWARD_DATA", 0);
		initPictureList();
		showHelpIfNeeded();
		uploadExecutor = Executors.newFixedThreadPool(UploadThread.MAX_UPLOAD_SIZE);
		barcodeScanner = new BarcodeDecoder();
		barcodeScanner.setCallback(this);
		barcodeManager = new BarcodeManager();
	}

	@Override
	protected void initListeners() {
		findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving with sheets in the list asks first, since the sheets are not saved.
				if (pictureAdapter.getItems().size() > 0) {
					confirmExit();
				} else {
					finish();
				}
			}
		});

		TextView title = (TextView) findViewById(R.id.student_title_content);
		title.setText(R.string.select_paper);

		TextView help = (TextView) findViewById(R.id.student_title_confirm);
		help.setText(R.string.help);
		help.setVisibility(View.VISIBLE);
		help.setOnClickListener(v -> StudentH5Activity.start(getHostActivity(), "http://static.example/paper_operation/index.html"));
	}

	@Override
	protected void loadData() {
		uploadButton = (TextView) findViewById(R.id.bt_upload);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops any running poll, countdown or delayed reset before the user confirms a
				// new submission.
				handler.removeCallbacksAndMessages(null);
				if (AppUtils.isEmpty(pictureAdapter.getItems())) {
					ToastUtils.showToast(getApplicationContext(), R.string.no_picture_select);
				} else {
					buildConfirmDialog().show();
				}
			}
		});

		if (messageDialog == null) {
			messageDialog = new ResultDialog();
			messageDialog.attach(this, getSupportFragmentManager());
		}
	}

	/**
	 * Example: pendingCount 3 and countdown 125 show 3 ahead and 2 min 5 s. While pendingCount is
	 * -1, only the raw seconds are shown.
	 */
	private void updateCountdownText(int countdown) {
		int minute = countdown / 60;
		int second = countdown % 60;

		String msg;
		if (pendingCount < 0) {
			msg = getString(R.string.wait_msg2, countdown);
		} else {
			msg = getString(R.string.wait_msg, pendingCount, minute, second);
		}
		messageDialog.showMessage(HtmlUtils.fromHtml(msg));
	}

	/**
	 * Built once and reused; the confirm button closes the dialog and then calls confirmSubmit.
	 */
	private Dialog buildConfirmDialog() {
		if (confirmDialog == null) {
			confirmDialog = new CommonDialog.Builder(this)
					.setMessage(R.string.paper_confirm_msg)
					.setCancelButton(getString(R.string.paper_confirm_negtive), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setConfirmButton(R.string.paper_confirm_positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							confirmSubmit();
						}
					})
					.create();
		}
		return confirmDialog;
	}

	/**
	 * Submitting is refused while any picture is unrecognized; failed uploads are sent again in
	 * the next round. The HashSet sends each paper id once however many sheets share it.
	 */
	private void confirmSubmit() {
		for (Picture picture : pictureAdapter.getItems()) {
			if (picture.unRec) {
				showFailure(getString(R.string.upload_remsg));
				return;
			}
		}

		Set<Integer> paperData = new HashSet<>();
		for (Picture picture : pictureAdapter.getItems()) {
			paperData.add(picture.getTaskId());
		}
		// Detail is on here, so missing pages are caught before any upload. A token is fetched
		// first if none is held, and UPLOAD_AGAIN then starts the round on the handler.
		checkPaperNumber(new PagerNumberInput(paperData), new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(uploadToken)) {
					fetchUploadToken(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(UPLOAD_AGAIN);
						}
					});
				} else {
					handler.sendEmptyMessage(UPLOAD_AGAIN);
				}
			}
		}, true);
	}

	private void initPictureList() {
		RecyclerView pictures = (RecyclerView) findViewById(R.id.rv_pics);
		// Four-column grid. Drawing is off on the decoration, so it only adds vertical padding
		// between rows.
		pictures.setLayoutManager(new GridLayoutManager(this, 4));
		DividerItemDecoration divider = new DividerItemDecoration(this, 0);
		int padding = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_8);
		divider.setDividerPadding(new Rect(0, padding, 0, padding));
		divider.setDrawEnabled(false);
		pictures.addItemDecoration(divider);

		// Starts empty; sheets arrive through addPicture or replaceAll.
		pictureAdapter = new PaperPictureAdapter(null);
		pictureAdapter.setListener(this);
		pictures.setAdapter(pictureAdapter);
	}

	private void showHelpIfNeeded() {
		int should_show_help = PrefsUtils.getInt(getApplicationContext(), TAKE_PICTURE_HELP);
		if (should_show_help > 0) {
			launchCapture(forwardData);
		} else {
			// Deferred 100 ms so the popup opens after initViews returns; capture is then opened
			// from the help popup instead of directly.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showTakePhotoHelp();
				}
			}, 100);
			// The flag is saved at once, so the help appears only on the first visit even if it is
			// closed early.
			PrefsUtils.putInt(getApplicationContext(), TAKE_PICTURE_HELP, 1);
		}
	}

	private void pollPaperStatus() {
		// Skipped until a submit has returned a task id.
		if (!TextUtils.isEmpty(paperTaskId)) {
			ResponseObserver<PaperTaskStatusOutput> observer = new ResponseObserver.Builder<PaperTaskStatusOutput>()
					.setSuccessCallback(new ResponseObserver.SuccessCallback<PaperTaskStatusOutput>() {
						@Override
						public void accept(PaperTaskStatusOutput response) {
							onPaperStatus(response);
						}
					})
					.build();
			ApiProvider.getTaskApi().getPaperTaskStatus(new PaperTaskStatusInput(paperTaskId).toMap())
			.subscribe(observer);
		}
	}

	/**
	 * The server returns the queue count and a timer in seconds. Removing both message kinds
	 * before sending keeps exactly one tick loop and one refresh pending. Example: timer 60 sets
	 * countdown to 60 and schedules the refresh in 60000 ms.
	 */
	private void pollPendingCount() {
		ResponseObserver<PaperPendingOutput> observer = new ResponseObserver.Builder<PaperPendingOutput>()
				.setSuccessCallback(new ResponseObserver.SuccessCallback<PaperPendingOutput>() {
					@Override
					public void accept(PaperPendingOutput response) {
						pendingCount = response.count;
						int timer = response.timer;
						countdown = timer;
						updateCountdownText(timer);
						handler.removeMessages(UPDATE_TIME);
						handler.removeMessages(COUNTDOWN);
						handler.sendEmptyMessageDelayed(UPDATE_TIME, timer * 1000);
						handler.sendEmptyMessageDelayed(COUNTDOWN, 1000);
					}
				})
				.build();
		ApiProvider.getTaskApi().getPaperPending(new PaperPendinginput().toMap())
		.subscribe(observer);
	}

	/**
	 * The executor runs this as a Runnable; it is never started as its own thread. Each instance
	 * uploads one sheet and reports the result through the handler, with that sheet as the message
	 * object.
	 */
	private static class UploadThread extends Thread {

		private Picture picture;
		private String token;
		private Handler handler;
		/**
		 * Also the size of the activity's upload pool.
		 */
		private static final int MAX_UPLOAD_SIZE = 4;

		public UploadThread(Picture picture, String token, Handler handler) {
			this.picture = picture;
			this.token = token;
			this.handler = handler;
		}

		private void sendSuccess() {
			Message msg = Message.obtain();
			msg.what = UPLOAD_SUCCESS;
			msg.obj = picture;
			handler.sendMessage(msg);
		}

		private void sendFailure() {
			Message msg = Message.obtain();
			msg.what = UPLOAD_FAILURE;
			msg.obj = picture;
			handler.sendMessage(msg);
		}

		@Override
		public void run() {
			String path = picture.local;
			// A sheet without a local path is not uploaded.
			if (!TextUtils.isEmpty(path)) {
				UploadManager uploadManager = new UploadManager();
				// The key is null, so the service names the stored file; the completion handler
				// receives the response JSON.
				uploadManager.put(path, null, token, new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						try {
							// The stored file name comes back as "key", and the sheet's url
							// becomes imageUrl plus that key. Any exception, including one from a
							// null response or a missing key, is reported as a failure.
							String fileKey = response.getString("key");
							Log.i("====_UploadThread", "complete: " + fileKey + "  local=" + picture.local);
							if (!TextUtils.isEmpty(fileKey)) {
								String url = ApiConfig.imageUrl + response.getString("key");
								Log.i("====_UploadThread", "complete: " + url);
								// Set before the message is sent, so the handler already sees the
								// url when it counts uploaded sheets.
								picture.img = url;
								sendSuccess();
							} else {
								sendFailure();
							}
						} catch (Exception e) {
							sendFailure();
						}
					}
				}, null);
			}
		}
	}

	/**
	 * Ends a round: closes the dialog, stops all loops, redraws the list so failed and
	 * unrecognized sheets show, and relabels the button, which still opens the confirm dialog.
	 */
	private void onUploadFailed() {
		Log.i("====_PaperPicture", "doOnUploadFailed() called");
		dismissMessageDialog();
		handler.removeCallbacksAndMessages(null);
		pictureAdapter.notifyDataSetChanged();
		uploadButton.setText(R.string.upload_again);
	}

	private void dismissMessageDialog() {
		if (messageDialog != null) {
			// Allowing state loss lets this run from network callbacks that may arrive after the
			// activity's state was saved.
			messageDialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * Submits every sheet with its url. On a reply it starts the status poll and a countdown of 10
	 * s per sheet plus 10, e.g. 5 sheets give 60 s. Any error ends the round as failed.
	 */
	private void onUploadSuccess() {
		dismissMessageDialog();

		Log.i("====_PaperPicture", "doOnUploadSuccess() called");

		ResponseObserver<SubmitPaperworkOutput> observer = new ResponseObserver.Builder<SubmitPaperworkOutput>()
				.setSuccessCallback(new ResponseObserver.SuccessCallback<SubmitPaperworkOutput>() {
					@Override
					public void accept(SubmitPaperworkOutput response) {
						Log.i("====_PaperPicture", "onNext() called with: response = [" + response + "]");
						paperTaskId = response.papertaskid;
						messageDialog.showMessage(PaperPictureActivity.this.getString(R.string.wait_msg1));
						countdown = pictureAdapter.getItems().size() * 10 + 10;
						pendingCount = -1;
						handler.removeMessages(UPDATE_STATES);
						handler.removeMessages(COUNTDOWN);
						handler.sendEmptyMessage(UPDATE_STATES);
						handler.sendEmptyMessage(COUNTDOWN);
					}
				})
				.setErrorCallback(new ResponseObserver.ErrorCallback() {
					@Override
					public void accept(Throwable e) {
						onUploadFailed();
					}
				})
				.build();

		ApiProvider.getTaskApi().submitPaperwork(new SubmitPaperworkInput(pictureAdapter.getItems()).toMap())
				.subscribe(observer);
	}

	void showFailure(String reason) {
		// Clearing the handler first stops polls and ticks, so none can overwrite the reason
		// before the page resets after retryDelay ms.
		handler.removeCallbacksAndMessages(null);
		messageDialog.showMessage(reason);
		Log.i("====_PaperPicture", "postFailed() called with: msg = [" + reason + "]");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onUploadFailed();
			}
		}, retryDelay);
	}

	/**
	 * Built on first use and then reused by showLackDetail. It is focusable so it takes taps, and
	 * it has a translucent background.
	 */
	private void initLackPopup() {
		if (lackPicturePopup == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.popup_lack_picture, null);
			lackPicturePopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lackPicturePopup.setFocusable(true);
			ColorDrawable cd = new ColorDrawable(0x0b000000);
			lackPicturePopup.setBackgroundDrawable(cd);
			lackPicturePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			view.findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lackPicturePopup.dismiss();
				}
			});
		}
	}

	@Override
	public void onAddClicked() {
		// Allows capture while the adapter is null or holds fewer than MAX_CAPTURE_COUNT sheets.
		if (pictureAdapter == null || pictureAdapter.getItems().size() < MAX_CAPTURE_COUNT) {
			launchCapture(forwardData);
		} else {
			ToastUtils.showToast(getApplicationContext(), getString(R.string.paper_upload_limit_msg, MAX_CAPTURE_COUNT));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ID_SINGLE_PIC) {
			if (resultCode == Activity.RESULT_OK) {
				List<Picture> backData = (List<Picture>) data.getSerializableExtra("pictures");
				// The returned list replaces the current contents entirely, so removals made on
				// the camera screen take effect too.
				pictureAdapter.replaceAll(backData);
			}
		} else if (requestCode == ID_MULTI_PICS) {
			if (resultCode == Activity.RESULT_OK) {
				List<String> result = data.getStringArrayListExtra("selector_results");
				// The same status applies to every path in this batch.
				int status = data.getIntExtra("status", 0);
				for (String path : result) {
					handleScanResult(path, status);
				}
			}
		}

		// A successful return from the retry screen reopens capture so the sheet can be shot
		// again.
		if (requestCode == REQUEST_RETRY_BARCODE) {
			if (resultCode == Activity.RESULT_OK) {
				launchCapture(forwardData);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDecodeResult(String id, int status, String code) {
	}

	private void onBarcodeError(String errorCode) {
	}

	/**
	 * Confirming closes the page and drops the collected sheets.
	 */
	private void confirmExit() {
		CommonDialog dialog = new CommonDialog.Builder(this)
				.setMessage(R.string.cancel_pic_no_save)
				.setCancelButton(getString(R.string.pickerview_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setConfirmButton(R.string.ok_ch, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.create();
		dialog.show();
	}

	private void showRepeatBarcodeDialog() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_no_repeat, null);
		final Dialog dialog = new Dialog(this, R.style.dialog_style);
		// The width is the screen width minus 200 px, and -2 is WRAP_CONTENT for the height.
		dialog.setContentView(dialogView, new ViewGroup.LayoutParams(screenWidth - 200, -2));

		View confirmbtn = dialog.findViewById(R.id.confirm_btn);
		confirmbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Two-page help. The tag records which image is shown; the second tap opens capture and closes
	 * the popup 500 ms later.
	 */
	private void showTakePhotoHelp() {
		ImageView view = new ImageView(this);
		final PopupWindow popup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		popup.setFocusable(true);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setBackgroundResource(R.drawable.take_photo_help1);
		view.setTag(R.drawable.take_photo_help1);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((Integer) v.getTag()) == R.drawable.take_photo_help1) {
					v.setBackgroundResource(R.drawable.take_photo_help2);
					v.setTag(R.drawable.take_photo_help2);
				} else {
					launchCapture(forwardData);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (popup != null) {
								popup.dismiss();
							}
						}
					}, 500);
				}
			}
		});
		popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onBackPressed() {
		if (pictureAdapter.getItems().size() > 0) {
			confirmExit();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops every poll and tick after destruction. shutdownNow drops queued uploads and
		// interrupts the running ones.
		handler.removeCallbacksAndMessages(null);
		if (uploadExecutor != null) {
			uploadExecutor.shutdownNow();
		}
	}
}
