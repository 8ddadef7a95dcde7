/*
 * Uploads a list of pictures to Qiniu cloud storage and, once every picture has a remote URL,
 * submits them as paperwork. The activity first requests an upload token. The main-thread handler
 * then receives 3435 when the token is ready and queues each picture whose img is still empty on a
 * four-thread pool. It counts the 3436 (success) and 3437 (failure) messages each upload sends
 * back. When all pictures are accounted for, it either submits or shows the failure dialog, which
 * is given the same handler.
 */
package edu.evbetra.student.module.task.ui;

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

import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiConfig;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.StuGetQiniuTokenInput;
import edu.evbetra.student.module.me.api.response.QiNiuToken;
import edu.evbetra.student.module.task.api.input.SubmitPaperworkInput;
import edu.evbetra.student.module.task.api.response.SubmitPaperworkOutput;
import edu.evbetra.student.module.task.entity.Picture;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.ResponseSubscriber;
import edu.evbetra.student.view.UploadProcessBar;
import edu.evbetra.student.view.dialog.ResultDialog;
import edu.evbetra.student.view.dialog.UploadFailedDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PictureUplaodActivity extends BaseActivity {
    /**
     * Filled from the FORWARD_DATA extra; each upload writes its remote URL into its Picture's
     * img, and this same list is what submitPaperwork sends.
     */
    private List<Picture> pictures;
    private ExecutorService uploadExecutor;
    /**
     * Set in onDestroy so the handler drops any upload result that still arrives after the
     * activity is gone.
     */
    private boolean destroyed;
    /**
     * Empty after a failed token request, which makes uploadPictures ask for a new token instead
     * of uploading.
     */
    private String uploadToken;
    private UploadProcessBar progressBar;
    private UploadFailedDialog uploadFailedDialog;
    private ResultDialog resultDialog;

    /**
     * Static, so they outlive one activity instance and initViews zeroes them; committedCount
     * holds how many pictures had succeeded when the last round ended, and a new round starts
     * successCount from it so pictures uploaded earlier are not counted twice.
     */
    private static int successCount = 0, failCount = 0, committedCount = 0;

    /**
     * Requests an image upload token; only a response with retcode 0 that AppUtils.handleRetCode
     * did not take stores the token, posts 3435 to start the uploads and then runs job if one was
     * given, while other retcodes leave the token and loading state untouched.
     */
    private void fetchUploadToken(final Runnable job) {
        StuGetQiniuTokenInput input = new StuGetQiniuTokenInput();
        input.resource_type = "img";
        ApiProvider.getMeApi().stuGetQiniuToken(input.toMap()).subscribe(new ResponseSubscriber() {
            @Override
            public void onNext(Object o) {
                handleToken((QiNiuToken) o);
            }

            @Override
            public void onError(Throwable e) {
                // 获取上传Token失败
                uploadToken = "";
                // The cleared token makes the next uploadPictures call fetch a fresh one.
                dismissLoading();
                showUploadFailedDialog();
            }

            public void handleToken(QiNiuToken token) {
                if (!AppUtils.handleRetCode(getApplicationContext(), token.retcode)) {
                    if (token.retcode == 0) {
                        dismissLoading();
                        uploadToken = token.uptoken;
                        handler.sendEmptyMessage(3435);

                        if (job != null) {
                            job.run();
                        }
                    }
                }
            }
        });
    }

    /**
     * Queues one upload per picture, each bound to the token present when it is queued.
     */
    private void uploadPictures(List<Picture> pictures) {
        // No upload starts without a token. An empty token is what a failed token request leaves
        // behind, so the retry fetches it again; its success posts 3435 once more.
        if (AppUtils.isEmpty(pictures) || uploadExecutor == null) {
            return;
        }
        if (TextUtils.isEmpty(uploadToken)) {
            fetchUploadToken(null);
            return;
        }

        for (Picture picture : pictures) {
            uploadExecutor.execute(new UploadThread(picture, uploadToken, handler));
        }
    }

    @Override
    protected void loadData() {
        initProgressViews();

        // Uploads begin from the 3435 message this request posts on success, not from here.
        fetchUploadToken(null);
    }

    private void initProgressViews() {
        ((TextView) findViewById(R.id.tv_min)).setText(
                getString(R.string.paper_format, 0));
        ((TextView) findViewById(R.id.tv_max)).setText(
                getString(R.string.paper_format, pictures.size()));

        progressBar = (UploadProcessBar) findViewById(R.id.upb);
        progressBar.setMaxProcess(pictures.size());
        progressBar.setCurrentProcess(committedCount);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // The extra is cast unchecked to a list of Picture; initProgressViews and the handler call
        // size() on it, so it has to be present.
        pictures = (List<Picture>) intent.getSerializableExtra("FORWARD_DATA");
        // Four uploads run at once and the rest wait in the pool's queue.
        uploadExecutor = Executors.newFixedThreadPool(4);

        // The counters are static, so without this reset they would carry over from an earlier
        // instance.
        failCount = successCount = committedCount = 0;
    }

    /**
     * 提交作业
     */
    private void submitPaperwork() {

        // Sends the pictures, each now holding its remote img URL, in one request; success shows
        // the result dialog, created and attached only on first use, and failure reuses the upload
        // failure dialog.
        ResponseObserver.SuccessCallback<SubmitPaperworkOutput> successCallback = new ResponseObserver.SuccessCallback<SubmitPaperworkOutput>() {
            @Override
            public void accept(SubmitPaperworkOutput submitPaperworkOutput) {
                if (resultDialog == null) {
                    resultDialog = new ResultDialog();
                    resultDialog.attach(PictureUplaodActivity.this,
                            getSupportFragmentManager());
                }
                resultDialog.show();
            }
        };
        ResponseObserver.ErrorCallback error = new ResponseObserver.ErrorCallback() {
            @Override
            public void accept(Throwable throwable) {
                showUploadFailedDialog();
            }
        };
        ResponseObserver<SubmitPaperworkOutput> submitObserver =
                new ResponseObserver.Builder<SubmitPaperworkOutput>().
                        setSuccessCallback(successCallback).
                        setErrorCallback(error).build();
        ApiProvider.getTaskApi().submitPaperwork(new SubmitPaperworkInput(pictures).toMap()).subscribe(submitObserver);
    }

    private void showUploadFailedDialog() {
        // Created once and reused for every failure, whether from the token, the uploads or the
        // submit.
        if (uploadFailedDialog == null) {
            uploadFailedDialog = new UploadFailedDialog();
            uploadFailedDialog.init(this,
                    getSupportFragmentManager(), handler);
        }
        uploadFailedDialog.showDialog();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.upload_paper);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_uplaod;
    }

    /**
     * Bound to the main looper, so the counters and views are only changed on the UI thread even
     * though results come from pool threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs after each result. Example with 5 pictures, 2 committed earlier: a retry sets
        // successCount to 2 and uploads 3; after 2 successes and 1 failure, 4 + 1 = 5, so
        // committedCount becomes 4 and the failure dialog appears.
        void checkCompletion() {
            if (successCount + failCount == pictures.size()) {
                committedCount = successCount;

                if (failCount == 0) {
                    // 全部成功
                    submitPaperwork();
                } else {
                    showUploadFailedDialog();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                // token ready: upload every picture that has no remote url yet
                case 3435:
                    // A new round forgets old failures and restarts successes from the committed
                    // count, so pictures finished earlier stay counted.
                    failCount = 0;
                    successCount = committedCount;
                    progressBar.setCurrentProcess(successCount);
                    // Covers a round with nothing left to upload; the filtered list below is then
                    // empty and uploadPictures returns without queuing anything.
                    if (successCount == pictures.size()) {
                        // 图片已全部上传
                        submitPaperwork();
                    }

                    if (!AppUtils.isEmpty(pictures)) {
                        List<Picture> pictureList = new ArrayList<>();
                        for (Picture picture : pictures) {
                            // A picture whose img is already set was uploaded in an earlier round.
                            if (TextUtils.isEmpty(picture.img)) {
                                pictureList.add(picture);
                            }
                        }
                        uploadPictures(pictureList);
                    }
                    break;
                // one picture uploaded
                case 3436:
                    successCount += 1;
                    progressBar.setCurrentProcess(successCount);
                    checkCompletion();
                    break;
                // one picture failed
                case 3437:
                    // The progress bar does not move for a failure.
                    failCount += 1;
                    checkCompletion();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        Log.i("====_", "onBackPressed() called");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (uploadExecutor != null) {
            // shutdownNow drops queued uploads and interrupts running ones; results still posted
            // are ignored through destroyed and the cleared message queue.
            uploadExecutor.shutdownNow();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Run by the pool as a Runnable, one per picture; it reports back only by posting a message to
     * the handler.
     */
    private static class UploadThread extends Thread {
        private Picture picture;
        private String token;
        private Handler handler;

        public UploadThread(Picture picture, String token, Handler handler) {
            this.picture = picture;
            this.token = token;
            this.handler = handler;
        }

        private void notifySuccess() {
            // 上传成功
            handler.sendEmptyMessage(3436);
        }

        private void notifyFailure() {
            // 上传失败
            handler.sendEmptyMessage(3437);
        }

        @Override
        public void run() {
            // A picture with no local path is not uploaded and counts as a failure.
            String local = picture.local;
            if (local != null) {
                UploadManager uploadManager = new UploadManager();
                // No key is given, so the stored name is read back from the key field of the
                // response JSON.
                uploadManager.put(local, null, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                        // If jsonObject is null or lacks a key field, getString throws and the
                        // catch reports a failure.
                        try {
                            String key = jsonObject.getString("key");
                            Log.i("====_UploadThread", "complete: " + key + "  local=" + picture.local);
                            if (!TextUtils.isEmpty(key)) {
                                // Example: a key of abc gives ApiConfig.imageUrl followed by abc;
                                // storing it in picture.img is what makes later rounds skip this
                                // picture.
                                String url = ApiConfig.imageUrl + jsonObject.getString("key");
                                picture.img = url;
                                notifySuccess();
                            } else {
                                notifyFailure();
                            }
                        } catch (Exception e) {
                            notifyFailure();
                        }
                    }
                }, null);
            } else {
                notifyFailure();
            }
        }
    }
}
