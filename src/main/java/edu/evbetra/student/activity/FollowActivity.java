/*
 * Drives a read-aloud exercise in which the student steps through a task's texts, hears each
 * sentence's model voice and records their own reading of each sentence. readIntent unpacks the
 * task and creates the recording folder and players. initViews builds the sentence list and shows
 * the first text. Adapter callbacks store each recording's path and length on its Sentence. In
 * submit mode, the last text's button fetches an upload token, uploads sentences lacking a url on
 * a thread pool, collects the results through uiHandler, and submits JSON once every sentence has
 * a url.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.SentenceAdapter;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.Booktext;
import edu.evbetra.student.model.Sentence;
import edu.evbetra.student.model.StuGetQiniuTokenInput;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.input.SaveOtherTaskInput;
import edu.evbetra.student.model.output.BaseOutput;
import edu.evbetra.student.model.output.TaskDetailInfoOutput;
import edu.evbetra.student.utils.AnswerSessionTracker;
import edu.evbetra.student.utils.ApiSubscriber;
import edu.evbetra.student.utils.AudioRecorder;
import edu.evbetra.student.utils.CollectionUtils;
import edu.evbetra.student.utils.DataConverter;
import edu.evbetra.student.utils.HomeworkApi;
import edu.evbetra.student.utils.HttpOnNextListener;
import edu.evbetra.student.view.CollectionItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 同步跟读
 */
public class FollowActivity extends BaseActivity2 implements SentenceAdapter.SentenceActionListener {
    private SimpleDraweeView bannerView;
    private RecyclerView sentenceList;
    private TextView chineseText;
    private ImageView chineseIcon;
    private TextView nameText;
    private Button continueButton;
    private Button nextButton;
    NestedScrollView scrollView;

    SentenceAdapter sentenceAdapter;

    private AudioRecorder recorder;
    private String followDir;
    /**
     * Wall-clock start of the current recording; each stop subtracts it to get the sentence time
     * in milliseconds.
     */
    private long recordStartTime;

    /**
     * Comes from the "subject" extra and is true when that extra is absent; when false there is no
     * submit button and the student's own audio plays from each sentence's server url.
     */
    boolean isSubmitMode;

    TaskDetailInfoOutput.TaskDetailInfo taskDetail;
    /**
     * Index into taskDetail.booktext_list of the text on screen, updated by showBooktext.
     */
    int currentIndex = 0;

    private boolean showChinese;

    AnswerSessionTracker voicePlayer;
    /**
     * Path of the recording in progress, copied to the Sentence's local field when recording
     * stops.
     */
    private String currentFile;
    MediaPlayer mediaPlayer;
    boolean isPlaying;

    private TaskInfo taskInfo;
    int retryCount;

    /**
     * Set by fetchUploadToken and passed to each UploadTask; cleared when an upload fails.
     */
    String uploadToken;
    /**
     * Guards the submit tap: it stays true from the tap until a failure or the final finish, so a
     * second tap cannot start another upload round.
     */
    boolean isUploading;
    /**
     * Created on the first upload round and reused by later rounds; shut down and set to null once
     * every sentence has a url.
     */
    private ExecutorService uploadExecutor;

    /**
     * Bound to the main looper, so upload results sent from UploadTask callbacks are handled on
     * the UI thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1232: // 一条录音上传成功
                    checkAllUploaded();
                    break;
                case 1233: // 录音上传失败
                    // Clearing the flag lets the student tap submit again; sentences already
                    // uploaded keep their url and are skipped next time.
                    uploadToken = null;
                    isUploading = false;
                    ToastUtils.show(getApplicationContext(), R.string.submit_failed);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow;
    }

    @Override
    protected void initViews() {
        bannerView = (SimpleDraweeView) findViewById(R.id.sdv_banner);
        sentenceList = (RecyclerView) findViewById(R.id.rv_sentence);
        chineseText = (TextView) findViewById(R.id.tv_chinese);
        chineseIcon = (ImageView) findViewById(R.id.iv_chinese);
        nameText = (TextView) findViewById(R.id.tv_name);
        continueButton = (Button) findViewById(R.id.bt_cont);
        nextButton = (Button) findViewById(R.id.bt_next);
        scrollView = (NestedScrollView) findViewById(R.id.scrollview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        sentenceList.setLayoutManager(linearLayoutManager);
        CollectionItemDecoration decoration = new CollectionItemDecoration(this, LinearLayoutManager.VERTICAL);
        int verticalSpace = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_8);
        // Left and right margins are twice the 8dp unit, top and bottom one unit; for example, a
        // 16 px unit gives offsets of 32, 16, 32, 16.
        decoration.setOffsets(new Rect(verticalSpace * 2, verticalSpace, verticalSpace * 2, verticalSpace));
        decoration.setShowDivider(false);
        sentenceList.addItemDecoration(decoration);
        sentenceAdapter = new SentenceAdapter(null);
        // showChinese and isSubmitMode come from readIntent, so it must have run before this
        // point.
        sentenceAdapter.setShowChinese(showChinese);
        sentenceAdapter.setListener(this);
        sentenceAdapter.setSubmitMode(isSubmitMode);
        sentenceList.setAdapter(sentenceAdapter);

        // Shows the first text; booktext_list must hold at least one entry.
        showBooktext(0);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the last text the button advances; on the last one it submits, but only
                // in submit mode and only when no upload round is running.
                if (currentIndex + 1 < taskDetail.booktext_list.size()) {
                    showBooktext(currentIndex + 1);
                } else if (isSubmitMode && !isUploading) {
                    // Set before the token request so taps during that request are ignored.
                    isUploading = true;
                    fetchUploadToken(new Runnable() {
                        @Override
                        public void run() {
                            uploadPendingAudio();
                        }
                    });
                }
            }
        });
        setChineseVisible(false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle updates the header color and icon and the adapter together, so the
                // two stay in step.
                showChinese = !showChinese;
                setChineseVisible(showChinese);
                sentenceAdapter.setShowChinese(showChinese);
            }
        };
        chineseText.setOnClickListener(listener);
        chineseIcon.setOnClickListener(listener);
    }

    private void setChineseVisible(boolean visible) {
        int textColor = visible ? getResources().getColor(R.color.white) : getResources().getColor(R.color.gray99);
        int iconId = visible ? R.drawable.display_chinese : R.drawable.undisplay_chinese;
        chineseText.setTextColor(textColor);
        chineseIcon.setImageResource(iconId);
    }

    final void showBooktext(int index) {
        // Switches the screen to the text at index: banner, sentences and name, then scroll
        // position, button and player state.
        Booktext booktext = taskDetail.booktext_list.get(index);
        if (!TextUtils.isEmpty(booktext.img)) {
            bannerView.setImageURI(booktext.img);
        }
        if (!CollectionUtils.isEmpty(((booktext.sentence_summary)))) {
            // Marks the first sentence selected each time the text is shown; a text with no
            // sentences leaves the previous list in the adapter.
            booktext.sentence_summary.get(0).selected = true;
            sentenceAdapter.setData(booktext.sentence_summary);
        }
        nameText.setText(booktext.name);
        currentIndex = index;

        CollectionUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 200L);

        // On the last text, for example index 2 of 3, the next button becomes a text-only submit
        // button, or is hidden when not in submit mode.
        if (taskDetail.booktext_list.size() == index + 1) {
            if (isSubmitMode) {
                nextButton.setCompoundDrawables(null, null, null, null);
                nextButton.setText(R.string.submit);
            } else {
                nextButton.setVisibility(View.INVISIBLE);
            }
        }

        if (mediaPlayer != null) {
            // Resets the player so audio from the previous text does not carry over.
            mediaPlayer.reset();
            isPlaying = false;
        }
    }

    @Override
    protected void initTitle() {
        ((TextView)findViewById(R.id.student_title_content)).setText(R.string.homework_detail);
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void readIntent() {
        Intent intent = getIntent();
        TaskDetailInfoOutput detail = (TaskDetailInfoOutput) intent.getSerializableExtra("FORWARD_DATA");
        taskDetail = detail.task_detail_info;
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        // Defaults to true, so callers that omit "subject", such as FollowPreviewActivity, open in
        // submit mode.
        isSubmitMode = intent.getBooleanExtra("subject", true);

        // Recordings live in a follow folder under the app's private files directory, created on
        // first use.
        followDir = getFilesDir().getAbsolutePath() + File.separator + "follow";
        File file = new File(followDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        recorder = new AudioRecorder(this);
        voicePlayer = new AnswerSessionTracker();
        mediaPlayer = new MediaPlayer();

        showChinese = CollectionUtils.getShowChinese(this);
    }

    private String newRecordPath() {
        // Names each recording after the current time in milliseconds with an .amr suffix, so each
        // new take goes to a new file.
        File file = new File(followDir, System.currentTimeMillis() + ".amr");
        return file.getAbsolutePath();
    }

    @Override
    public void onRecordStart(int position, Sentence item) {
        // Playback is paused before the recorder starts, and the start time is taken after the
        // recorder has started.
        voicePlayer.pause();
        currentFile = newRecordPath();
        recorder.start(currentFile);
        recordStartTime = System.currentTimeMillis();
    }

    @Override
    public void onRecordStop(int position, Sentence item) {
        recorder.stop();
        // Clearing url marks the new take for upload, because uploadPendingAudio only sends
        // sentences whose url is empty.
        item.local = currentFile;
        item.url = null;
        // Elapsed milliseconds: for example, a start at 1000 and a stop at 4500 give 3500;
        // buildSubmitInput later turns this into seconds.
        item.time = (int) (System.currentTimeMillis() - recordStartTime);
        sentenceAdapter.notifyItemChanged(position);
    }

    @Override
    public void onSentenceChanged(Sentence previous, Sentence current) {
        // A recording still running when the selection moves is stopped and saved to the previous
        // sentence the same way as in onRecordStop, and its recording flag is cleared.
        if (previous.recording) {
            recorder.stop();
            previous.local = currentFile;
            previous.url = null;
            previous.recording = false;
            previous.time = (int) (System.currentTimeMillis() - recordStartTime);
        }
        voicePlayer.pause();
    }

    @Override
    public void onPlayClick(int position, Sentence item, boolean isRecording, View view) {
        String uri;
        // isRecording here selects the student's own audio instead of the model voice.
        if (!isRecording) {
            uri = item.voice;
        } else if (isSubmitMode) { // 提交模式下播放本地录音文件
            uri = "file://" + item.local;
        } else { // 回放时自己录的音使用网络路径
            uri = item.url;
        }
        voicePlayer.playUrl(view, uri);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (voicePlayer != null) {
            voicePlayer.pause();
        }
        if (mediaPlayer != null) {
            // pause and start throw IllegalStateException in player states that do not allow them;
            // the catch resets the player to idle and clears isPlaying instead of crashing.
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                mediaPlayer.reset();
                isPlaying = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (voicePlayer != null) {
            voicePlayer.resume();
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                mediaPlayer.reset();
                isPlaying = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (voicePlayer != null) {
            voicePlayer.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // Drops queued upload results so the handler does not act on a destroyed activity;
        // shutdownNow interrupts uploads that are still queued or running.
        uiHandler.removeCallbacksAndMessages(null);
        if (uploadExecutor != null) {
            uploadExecutor.shutdownNow();
        }
    }

    final void checkAllUploaded() {
        // A null executor means the uploads already ended in a submit, so late success messages do
        // nothing.
        if (uploadExecutor == null) {
            return;
        }
        // Any sentence still without a url means uploads are outstanding; only the message for the
        // last one goes on to submit.
        for (Booktext booktext : taskDetail.booktext_list) {
            for (Sentence sentence : booktext.sentence_summary) {
                if (TextUtils.isEmpty(sentence.url)) {
                    return;
                }
            }
        }
        uploadExecutor.shutdownNow();
        uploadExecutor = null;
        submitTask();
    }

    final void uploadPendingAudio() {
        List<Sentence> pendingItems = new ArrayList<Sentence>();
        for (Booktext booktext : taskDetail.booktext_list) {
            for (Sentence sentence : booktext.sentence_summary) {
                // Every sentence must have a recording; a single missing one aborts the round with
                // a message and clears isUploading.
                if (TextUtils.isEmpty(sentence.local)) {
                    ToastUtils.show(getApplicationContext(), R.string.unfinished_follow);
                    isUploading = false;
                    return;
                }
                if (TextUtils.isEmpty(sentence.url)) {
                    pendingItems.add(sentence);
                }
            }
        }
        // Sentences that already have a url, for example from an earlier failed round, are not
        // sent again; if none is pending, the task is submitted at once.
        if (pendingItems.size() == 0) { // 都已经上传完了
            submitTask();
        } else {
            if (uploadExecutor == null) {
                // Created lazily with 4 threads and reused until all uploads have finished.
                uploadExecutor = Executors.newFixedThreadPool(4);
            }
            for (Sentence sentence : pendingItems) {
                // Each task gets the current token and posts 1232 or 1233 to uiHandler when its
                // upload completes.
                uploadExecutor.execute(new UploadTask(sentence, uploadToken, uiHandler));
            }
        }

    }
    /**
     * Uploads one sentence's local file with the Qiniu UploadManager, writes the returned key into
     * sentence.url, then signals uiHandler.
     */
    static class UploadTask implements Runnable {
        Sentence sentence;
        private String uploadToken;
        private Handler handler;

        public UploadTask(Sentence sentence, String uploadToken, Handler handler) {
            this.sentence = sentence;
            this.uploadToken = uploadToken;
            this.handler = handler;
        }

        @Override
        public void run() {
            String file = sentence.local;
            if (file != null) {
                UploadManager manager = new UploadManager();
                // The key argument is null, so the stored key is read back from the response JSON.
                manager.put(file, null, uploadToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                        // Success needs both an OK response and a JSON body; anything else counts
                        // as a failure.
                        if (responseInfo.isOK() && jsonObject != null) {
                            sentence.url = jsonObject.optString("key");
                            notifySuccess();
                        } else {
                            notifyFailure();
                        }
                    }
                }, null);
            }
        }

        final void notifySuccess() {
            handler.sendEmptyMessage(1232);
        }

        final void notifyFailure() {
            handler.sendEmptyMessage(1233);
        }
    }

    private void submitTask() {
        SaveOtherTaskInput input = null;
        // A JSONException leaves input null, which is reported like any other submit failure.
        try {
            input = buildSubmitInput();
        } catch (JSONException e) {
        }
        if (input == null) {
            isUploading = false;
            ToastUtils.show(getApplicationContext(), R.string.submit_failed);
        } else {
            ApiSubscriber<String> subscriber = new ApiSubscriber.
                    ApiSubscriberBuilder<String>().
                    setListener(new HttpOnNextListener<String>() {
                        @Override
                        public void onSuccess(String result) {
                            finishWithMessage(result);
                        }

                        @Override
                        public void onFailure(int status, String info) {
                            // A server rejection clears isUploading; the uploaded urls stay, so a
                            // retry finds nothing pending and goes straight to submitting.
                            isUploading = false;
                            ToastUtils.show(getApplicationContext(), info);
                        }
                    }).
                    build();
            HomeworkApi.saveOtherTask(input.toMap()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    private SaveOtherTaskInput buildSubmitInput() throws JSONException {
        // voice_list holds one array per text, with an object per sentence giving its url and
        // whole seconds; spendTime sums the milliseconds and divides once at the end. For example,
        // sentences of 2500 and 1800 ms give times 2 and 1 but a spendTime of 4.
        JSONObject matData = new JSONObject();
        JSONArray prepareList = new JSONArray();
        int spendTime = 0;
        for (Booktext booktext : taskDetail.booktext_list) {
            List<Sentence> sentences = booktext.sentence_summary;
            JSONArray sentenceList = new JSONArray();
            for (Sentence sentence : sentences) {
                spendTime += sentence.time;
                JSONObject object = new JSONObject();
                object.put("url", sentence.url);
                object.put("time", sentence.time / 1000);
                sentenceList.put(object);
            }
            prepareList.put(sentenceList);
        }
        matData.put("voice_list", prepareList);
        matData.put("spendTime", spendTime / 1000);

        SaveOtherTaskInput input = new SaveOtherTaskInput(taskInfo.taskid,
                matData.toString(), 5);
        return input;
    }

    private void finishWithMessage(String message) {
        ToastUtils.show(getApplicationContext(), message);
        // Marks the task finished, sets pflag to the minimum int value and saves the task through
        // DataConverter before closing.
        taskInfo.finished = true;
        taskInfo.pflag = -2147483648L;
        DataConverter.updateTaskInfo(this, taskInfo);
        finish();
    }

    private void fetchUploadToken(final Runnable runnable) {
        // Requests a token with resource_type "img" and runs the given step on the main thread
        // only when status is 0; every failure path clears isUploading so submit can be tapped
        // again.
        StuGetQiniuTokenInput input = new StuGetQiniuTokenInput();
        input.resource_type = "img";
        ApiClient.getInstance().getQiniuToken(input.toMap()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseOutput<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        isUploading = false;
                        ToastUtils.show(getApplicationContext(), R.string.submit_failed);
                    }

                    @Override
                    public void onNext(BaseOutput<String> data) {
                        if (data.status == 0) {
                            // isUploading stays true while the token is in use. The runnable
                            // runs on the main thread.
                            isUploading = true;
                            uploadToken = data.data;
                            runnable.run();
                        } else {
                            isUploading = false;
                            ToastUtils.show(getApplicationContext(), data.info);
                        }
                    }
                });
    }
}
