/*
 * Collects photos of a paper, by scanning or picking from the gallery, shows them in a four-column
 * grid, uploads them, submits them and polls the result. initData asks for an upload token, opens
 * the picker chosen by the FORWARD_DATA extra and creates a four-thread pool. Each picture is
 * uploaded on that pool by UploadThread, which reports back as messages to a handler on the main
 * looper. Submission and status polling use RxJava, with work on IO threads and results on the
 * main thread. The handler also carries the delayed status follow-ups scheduled by showMessage;
 * onDestroy clears it and stops the pool.
 */
package edu.evbetra.student.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.qiniu.android.storage.UploadManager;
import com.lanmelia.multiple_images_selector.ImagesSelectorActivity;

import edu.evbetra.library.util.ToastUtils;
import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.view.AlertDialogHelper;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.PictureAdapter;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.util.ApiSubscriber;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.HomeworkApi;
import edu.evbetra.student.model.Picture;
import edu.evbetra.student.model.StuGetQiniuTokenInput;
import edu.evbetra.student.model.homework.StudentOneQuestionInfo;
import edu.evbetra.student.model.input.PaperTaskStatusInput;
import edu.evbetra.student.model.input.SubmitPaperworkInput;
import edu.evbetra.student.model.output.PaperTaskStatusOutput;
import edu.evbetra.student.view.CollectionItemDecoration;
import edu.evbetra.student.view.dialog.LoadingDialog;
import edu.evbetra.student.view.dialog.UploadSuccessDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PaperPictureActivity extends BaseActivity2 implements
		PictureAdapter.OnPictureClickListener {
	int maxPictures = 30;
	private final int delayMillis = 2000;

	List<Picture> pictures = null;
	PictureAdapter pictureAdapter = null;

	/**
	 * queryPaperStatus sends no request while this is null or empty.
	 */
	String taskId = null;
	/**
	 * startUpload queues no uploads while this is null or empty.
	 */
	String uploadToken = null;

	/**
	 * Fixed pool of four threads, so at most four pictures upload at once; onDestroy calls
	 * shutdownNow on it.
	 */
	private ExecutorService uploadExecutor;
	LoadingDialog loadingDialog;
	private TextView uploadButton;

	private AlertDialogHelper confirmDialog;
	private UploadSuccessDialog successDialog;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_paper_pictrue;
	}

	@Override
	protected void initViews() {
		uploadButton = (TextView) findViewById(R.id.bt_upload);
		uploadButton.setOnClickListener(new PaperUploadClickListener(this));

		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog();
			loadingDialog.init(this, getSupportFragmentManager());
		}
	}

	/**
	 * Built on first use and reused afterwards, so both button listeners are attached once.
	 */
	final Dialog getConfirmDialog() {
		if (confirmDialog == null) {
			confirmDialog = new AlertDialogHelper.AlertDialogBuilder(this)
					.setMessage(R.string.paper_confirm_msg)
					.setNegativeButton(getString(R.string.paper_confirm_negtive),
							new PaperConfirmNegativeListener(this))
					.setPositiveButton(R.string.paper_confirm_positive,
							new PaperConfirmPositiveListener(this)).create();
		}
		return confirmDialog;
	}

	/**
	 * afterCallback is passed to the token subscriber; initData passes null.
	 */
	private void requestUploadToken(final Runnable afterCallback) {
		StuGetQiniuTokenInput input = new StuGetQiniuTokenInput();
		input.resource_type = "img";
		ApiClient.getInstance().getUploadToken(input.toMap()).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new UploadTokenSubscriber(this, afterCallback));
	}

	private void initPictureList() {
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_pics);

		GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
		recyclerView.setLayoutManager(layoutManager);

		CollectionItemDecoration itemDecoration = new CollectionItemDecoration(
				this, 0);
		int space = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_8);
		// Only top and bottom offsets are set, giving rows vertical spacing with no gap between
		// columns.
		itemDecoration.setOffsets(new Rect(0, space, 0, space));
		itemDecoration.setDrawDivider(false);
		recyclerView.addItemDecoration(itemDecoration);

		pictureAdapter = new PictureAdapter(pictures);
		pictureAdapter.setOnPictureClickListener(this);
		recyclerView.setAdapter(pictureAdapter);
	}

	@Override
	protected void initTitleBar() {
		View backImageView = findViewById(R.id.student_title_back_img);
		backImageView.setOnClickListener(new PaperPictureBackClickListener(this));

		TextView titleBarContent = (TextView) findViewById(R.id.student_title_content);
		titleBarContent.setText(R.string.select_paper);

		TextView confirmView = (TextView) findViewById(R.id.student_title_confirm);
		confirmView.setText(R.string.help);
		confirmView.setVisibility(View.VISIBLE);
		confirmView.setOnClickListener(new PaperPictureHelpClickListener(this));
	}

	@Override
	protected void initData() {
		requestUploadToken(null);
		pictures = new LinkedList<>();
		// The default of 0 matches neither request code in openPicker, so no picker opens without
		// the extra.
		int mReqCode = getIntent().getIntExtra("FORWARD_DATA", 0);
		initPictureList();
		openPicker(mReqCode);
		uploadExecutor = Executors.newFixedThreadPool(4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Both request codes return paths under "selector_results"; the current pictures are
		// copied first and the new ones appended, so 3 existing plus 1 selected gives 4, and the
		// new list replaces both the field and the adapter's list.
		case 1102:
		case 2012: {
			if (resultCode == RESULT_OK) {
				ArrayList<String> result = data
						.getStringArrayListExtra("selector_results");
				List<Picture> newList = new ArrayList<Picture>();
				newList.addAll(pictureAdapter.getPictures());
				for (String path : result) {
					Picture picture = new Picture();
					picture.local = path;
					newList.add(picture);
				}
				pictures = newList;
				pictureAdapter.setPictures(pictures);
			}
			break;
		}
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void openPicker(int mReqCode) {
		Intent intent = null;
		// 2012 opens the scanner; 1102 opens the image selector limited to one image, with the
		// camera hidden.
		if (mReqCode == 2012) {
			intent = new Intent();
			intent.setClass(this, OpenNoteScannerActivity.class);
		} else if (mReqCode == 1102) {
			intent = new Intent(this, ImagesSelectorActivity.class);
			intent.putExtra("selector_max_image_number", 1);
			intent.putExtra("selector_min_image_size", 50000);
			intent.putExtra("selector_show_camera", false);
		}
		if (intent != null) {
			startActivityForResult(intent, mReqCode);
		}
	}

	/**
	 * Created when the activity is constructed, so it exists before initData; messages and delayed
	 * runnables run on the main thread.
	 */
	Handler handler = new PictureUploadHandler(this, Looper.getMainLooper());

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending messages and runnables keeps upload results and delayed status
		// follow-ups from running after destroy; shutdownNow interrupts uploads still running.
		handler.removeCallbacksAndMessages(null);
		if (uploadExecutor != null) {
			uploadExecutor.shutdownNow();
		}
	}

	@Override
	public void onAddPicture() {
		// At 20 pictures a toast shows the limit, formatted with 20; otherwise the scanner opens.
		if (pictureAdapter != null
				&& pictureAdapter.getPictures().size() >= 20) {
			ToastUtils.showToast(getApplicationContext(),
					getString(R.string.paper_upload_limit_msg, 20));
		} else {
			openPicker(2012);
		}
	}

	@Override
	public void onPictureClick(int position, Picture picture) {
		List<Picture> picturesList = pictureAdapter.getPictures();
		ArrayList<PicAndVoiceItem> items = new ArrayList<PicAndVoiceItem>();
		for (Picture p : picturesList) {
			PicAndVoiceItem item = new PicAndVoiceItem("file://" + p.local);
			item.img = item.local;
			items.add(item);
		}
		StudentOneQuestionInfo questionInfo = new StudentOneQuestionInfo();
		questionInfo.position = position;
		Intent intent = new Intent(this,
				PictureActivity.class);
		intent.putExtra("FORWARD_DATA", items);
		intent.putExtra("TASK_INFO", questionInfo);
		startActivity(intent);
	}

	/**
	 * The result is handled in doOnNext and doOnError, so the empty subscribe() only starts the
	 * request.
	 */
	final void queryPaperStatus() {
		if (!TextUtils.isEmpty(taskId)) {
			HomeworkApi.getPaperTaskStatus(new PaperTaskStatusInput(taskId).toMap())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.doOnNext(new PaperStatusAction(this))
					.doOnError(new PaperStatusErrorAction(this))
					.subscribe();

		}
	}

	private void onPaperStatus(PaperTaskStatusOutput out) {
		Log.i("====_PaperPicture", "doOnGetPaperStatus: " + out.status);
		// FAILURE marks every picture as unrecognised. SUCCESS with no error images ends the flow;
		// SUCCESS with error images marks only pictures whose img is listed. Any other status
		// changes nothing here.
		if (TextUtils.equals(out.status, "FAILURE")) {
			for (Picture p : pictureAdapter.getPictures()) {
				p.unRec = true;
			}
			showMessage(getString(R.string.upload_remsg));
		} else if (TextUtils.equals(out.status, "SUCCESS")) {
			if (CollectionUtils.isEmpty(out.errimgs)) {
				loadingDialog.dismiss();
				handler.removeCallbacksAndMessages(null);
				// The success dialog is created and shown only the first time; a later SUCCESS
				// does not show it again.
				if (successDialog == null) {
					successDialog = new UploadSuccessDialog();
					successDialog.init(this, getSupportFragmentManager());
					successDialog.showDialog();
				}
				Log.i("====_PaperPicture", "doOnGetPaperStatus: Success");
			} else {
				Log.i("====_PaperPicture", "doOnGetPaperStatus: UnSuccess");
				for (Picture picture : pictureAdapter.getPictures()) {
					if (out.errimgs.contains(picture.img)) {
						picture.unRec = true;
					}
				}
				showMessage(getString(R.string.upload_remsg));
			}
		}
	}

	void showMessage(String message) {
		// Clearing first keeps at most one delayed follow-up pending; a new one is posted 2000 ms
		// after the message appears.
		handler.removeCallbacksAndMessages(null);
		loadingDialog.showMessage(message);
		handler.postDelayed(new PaperStatusDelayedRunnable(this),
				2000);
	}

	final void onUploadFailed() {
		Log.i("====_PaperPicture", "doOnUploadFailed() called");
		loadingDialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		// Refreshing the grid shows the unRec flags set by earlier status results, and the button
		// text changes to the retry label.
		pictureAdapter.notifyDataSetChanged();
		uploadButton.setText(R.string.upload_again);
	}

	final void onUploadSuccess() {
		loadingDialog.dismiss();

		Log.i("====_PaperPicture", "doOnUploadSuccess() called");
		// Submits every picture currently in the adapter.
		ApiSubscriber subscriber = new ApiSubscriber.ApiSubscriberBuilder<>()
				.setOnSuccess(new PaperSubmitSuccessCallback(this))
				.setOnError(new PaperSubmitErrorCallback(this)).build();
		HomeworkApi.submitPaperwork(new SubmitPaperworkInput(
				pictureAdapter.getPictures()).toMap())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
	}

	/**
	 * Executed as a Runnable on the pool rather than started as its own thread; a picture with an
	 * empty local path makes no upload and sends no message.
	 */
	static class UploadThread extends Thread {
		private String uploadToken;
		Picture picture;

		private Handler handler;

		public UploadThread(Picture picture, String uploadToken, Handler handler) {
			this.picture = picture;
			this.uploadToken = uploadToken;
			this.handler = handler;
		}

		@Override
		public void run() {
			final String key = picture.local;
			if (!TextUtils.isEmpty(key)) {

				new UploadManager().put(key, null, uploadToken,
						new PictureUploadCompletionHandler(this), null);

			}
		}

		/**
		 * Posts the picture in msg.obj with one of two message codes to the main-looper handler;
		 * the failure method below uses the other code.
		 */
		final void sendSuccess() {
			Message msg = Message.obtain();
			msg.what = 3436;
			msg.obj = picture;
			handler.sendMessage(msg);
		}

		final void buildFailureMessage() {
			Message msg = Message.obtain();
			msg.what = 3437;
			msg.obj = picture;
			handler.sendMessage(msg);
		}
	}

	private void startUpload(List<Picture> pictures) {
		// An empty list skips uploading and goes straight to submission; with a missing token or
		// pool nothing is queued and no callback runs. Otherwise one task is queued per picture.
		if (CollectionUtils.isEmpty(pictures)) {
			onUploadSuccess();
		} else if (!TextUtils.isEmpty(uploadToken) && uploadExecutor != null) {
			for (Picture picture : pictures) {
				uploadExecutor.execute(new UploadThread(picture, uploadToken,
						handler));
			}
		}
	}
}
