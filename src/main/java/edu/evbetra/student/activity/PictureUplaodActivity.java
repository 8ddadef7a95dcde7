/*
 * Uploads a list of local pictures in parallel to Qiniu storage, then submits the picture list as
 * paperwork once every picture has reported back. initViews draws the progress bar and requests an
 * upload token, and the token's arrival starts one upload task per picture on a four-thread pool.
 * Each task posts a success or failure message to a main-thread handler. The handler counts
 * results in static counters and submits when successes plus failures reach the picture count. A
 * failed token or submit request shows an upload dialog that is given the same handler, which also
 * restarts all uploads on message 3438 and fetches a new token on 3439.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import edu.evbetra.library.util.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.api.ApiException;
import edu.evbetra.student.util.ApiSubscriber;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.HomeworkApi;
import edu.evbetra.student.model.HomeworkSubmitResponse;
import edu.evbetra.student.model.Picture;
import edu.evbetra.student.model.StuGetQiniuTokenInput;
import edu.evbetra.student.model.UploadTokenResponse;
import edu.evbetra.student.model.input.SubmitPaperworkInput;
import edu.evbetra.student.view.UploadProcessBar;
import edu.evbetra.student.view.dialog.LoadingDialog;
import edu.evbetra.student.view.dialog.UploadProgressDialog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PictureUplaodActivity extends BaseActivity2 {

    UploadProcessBar progressBar;
    List<Picture> pictures;
    LoadingDialog statusView;
    private ExecutorService executor;
    /**
     * Set by each token response and passed to every upload task; uploadPictures does nothing
     * while it is empty.
     */
    String token;
    /**
     * Static, so the counts are shared by every instance of this activity. initData and message
     * 3438 reset them to zero.
     */
    static int successCount = 0;
    static int failureCount = 0;
    /**
     * Counts every reported result, success or failure, and drives the progress bar.
     */
    static int progress = 0;
    private UploadProgressDialog uploadDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_picture_uplaod;
    }

    @Override
    protected void initViews() {
        // Uses the picture list, so initData must have read it first.
        updateProgressViews();
        requestUploadToken(null);
    }

    private void updateProgressViews() {
        ((TextView) findViewById(R.id.tv_min)).setText(getString(R.string.paper_format, 0));
        ((TextView) findViewById(R.id.tv_max)).setText(getString(R.string.paper_format, pictures.size()));
        progressBar = (UploadProcessBar) findViewById(R.id.upb);
        progressBar.setMaxProcess(pictures.size());
        progressBar.setCurrentProcess(progress);
    }

    @Override
    protected void initTitleBar() {
        View back = findViewById(R.id.student_title_back_img);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.student_title_content);
        title.setText(R.string.upload_paper);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        pictures = (List<Picture>) intent.getSerializableExtra("FORWARD_DATA");
        // At most four pictures upload at once; the rest wait in the pool's queue.
        executor = Executors.newFixedThreadPool(4);
        successCount = 0;
        failureCount = 0;
        progress = 0;
    }

    /**
     * Bound to the main looper, so the counters and progress bar are only touched on the main
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // After onDestroy calls shutdownNow, late results are dropped here.
            if (executor != null && executor.isShutdown()) {
                return;
            }
            switch (msg.what) {
                case 3436:
                    successCount++;
                    progressBar.setCurrentProcess(++progress);
                    // Submission waits for every picture, including failures. With 5 pictures, 3
                    // successes and 2 failures, the fifth result triggers it.
                    if (failureCount + successCount == pictures.size()) {
                        submitPaperwork();
                    }
                    break;
                case 3437:
                    progress++;
                    failureCount++;
                    progressBar.setCurrentProcess(progress);
                    if (failureCount + successCount == pictures.size()) {
                        submitPaperwork();
                    }
                    break;
                // Clears all counts and the bar before uploading every picture again with the
                // current token.
                case 3438:
                    successCount = 0;
                    failureCount = 0;
                    progress = 0;
                    progressBar.setCurrentProcess(progress);
                    uploadPictures(pictures);
                    break;
                case 3439:
                    requestUploadToken(null);
                    break;
            }
        }
    };

    /**
     * A non-null success runnable replaces the default of uploading all pictures. An error leaves
     * the token unchanged and shows the upload dialog, which can fetch a new token.
     */
    private void requestUploadToken(final Runnable success) {
        StuGetQiniuTokenInput input = new StuGetQiniuTokenInput();
        input.resource_type = "img";
        // Asks for a token for resource type "img".
        Observable<UploadTokenResponse> observable = ApiClient.getInstance().getUploadToken(input.toMap());
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UploadTokenResponse>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) { showUploadDialog(); }

                    @Override
                    public void onNext(UploadTokenResponse uploadTokenResponse) {
                        token = uploadTokenResponse.upload_token;
                        if (success != null) {
                            success.run();
                        } else {
                            uploadPictures(pictures);
                        }
                    }
                });
    }

    /**
     * Created on first use and reused afterwards, each time holding this activity's handler.
     */
    final void showUploadDialog() {
        if (uploadDialog == null) {
            uploadDialog = new UploadProgressDialog();
            uploadDialog.init(this, getSupportFragmentManager(), handler);
        }
        uploadDialog.show();
    }

    /**
     * Posts the paperwork built from the whole picture list. Error codes 0 and 1002 clear pending
     * messages and close the activity. Any other code only shows the server message, and a request
     * error reopens the upload dialog.
     */
    final void submitPaperwork() {
        ApiSubscriber subscriber = new ApiSubscriber.ApiSubscriberBuilder<HomeworkSubmitResponse>()
                .setOnNextListener(new ApiSubscriber.OnResponseNextListener<HomeworkSubmitResponse>() {
                    @Override
                    public void onResponseNext(HomeworkSubmitResponse response) {
                        ToastUtils.show(PictureUplaodActivity.this.getApplicationContext(), response.msg);
                        if (response.error_code == 0 || response.error_code == 1002) {
                            handler.removeCallbacksAndMessages(null);
                            // Nulled after use, which is why onDestroy checks the handler for
                            // null.
                            handler = null;
                            finish();
                        }
                    }
                })
                .setOnErrorListener(new ApiSubscriber.OnResponseErrorListener() {
                    @Override
                    public void onResponseError(ApiException e) {
                        showUploadDialog();
                        ToastUtils.show(getApplicationContext(), "Submit failure");
                    }
                }).build();

        HomeworkApi.submitPaperwork(new SubmitPaperworkInput(pictures).toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void uploadPictures(List<Picture> pictures) {
        // Does nothing without pictures, a token or a running executor.
        if (!CollectionUtils.isEmpty(pictures) && !TextUtils.isEmpty(token) && executor != null
                && !executor.isShutdown()) {
            // One task per picture, so a restart through message 3438 uploads every picture again,
            // including ones that already succeeded.
            for (Picture pic : pictures) {
                executor.execute(new UploadThread(pic, token, handler));
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("====_", "onBackPressed() called");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdownNow interrupts running tasks and makes the handler ignore any results that
            // still arrive.
            executor.shutdownNow();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Although it extends Thread, it is only ever passed to the executor and run as a Runnable on
     * a pool thread.
     */
    static class UploadThread extends Thread {

        Picture picture;
        private Handler handler;
        private String token;

        public UploadThread(Picture picture, String token, Handler handler) {
            this.picture = picture;
            this.token = token;
            this.handler = handler;
        }

        @Override
        public void run() {
            String path = picture.local;
            // A picture without a local path is not uploaded and counts as a failure.
            if (path != null) {
                // A new UploadManager for each picture. A null key is passed, and the completion
                // handler reports through this task's handler.
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(path, null, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // info.isOK() decides between the success message (3436) and the failure
                        // message (3437). Both are counted toward completion.
                        if (info.isOK()) {
                            notifySuccess();
                        } else {
                            notifyFailure();
                        }
                    }
                }, null);
            } else {
                notifyFailure();
            }
        }

        final void notifySuccess() {
            handler.sendEmptyMessage(3436);
        }

        final void notifyFailure() {
            handler.sendEmptyMessage(3437);
        }
    }
}
