/*
 * Runs a follow-reading (read-aloud) homework, one paragraph at a time, where the student records
 * each sentence and then submits the recordings. The SentenceAdapter calls back here to start or
 * stop recording; each take is written to a new .amr file under files/follow, and its path,
 * duration and cleared upload url are stored on the Sentence. The continue button uses one
 * MediaPlayer to play the student's own recordings in order, and the next button moves to the next
 * paragraph or, on the last one, starts the submit. Submitting gets a Qiniu upload token, sends
 * the missing recordings to a four-thread pool, and lets each UploadTask post back to a
 * main-thread Handler. Once every sentence has a url, that Handler sends the submit request. The
 * Sentence objects are shared state: the UI thread writes local and time, and upload threads write
 * url.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Context;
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiConfig;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.entity.Booktext;
import edu.evbetra.student.module.knowledge.entity.Sentence;
import edu.evbetra.student.module.knowledge.ui.adapter.SentenceAdapter;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.StuGetQiniuTokenInput;
import edu.evbetra.student.module.me.api.response.QiNiuToken;
import edu.evbetra.student.module.task.api.input.SaveOtherTaskInput;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.ResponseSubscriber;
import edu.evbetra.student.utils.VoicePlayer;
import edu.evbetra.student.utils.VoiceRecorder;
import edu.evbetra.student.view.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟读作业页面
 */
public class FollowActivity extends BaseActivity implements SentenceAdapter.SentenceActionListener {
    private SimpleDraweeView bannerView;
    private RecyclerView sentenceList;
    private TextView chineseText;
    private ImageView chineseIcon;
    private Button continueButton;
    private Button nextButton;
    private TextView nameText;
    private SentenceAdapter sentenceAdapter;
    private VoiceRecorder recorder;                 //跟读的录音的帮助类
    private VoicePlayer playbackHelper;           //播放录音的帮助类
    /**
     * Set to a new file on every record start and copied into sentence.local when that recording
     * stops.
     */
    private String currentRecordPath;               //正在进行的录音路径，即最近的录音路径
    private TaskDetailInfoOutput.TaskDetailInfo taskDetail;              //跟读内容,包含句子，图片，文字等信息
    private TaskInfo taskInfo;
    /**
     * Taken from the boolean "subject" extra, default true; when false, recording is turned off,
     * playback uses uploaded urls, and the last paragraph hides the next button.
     */
    private boolean submittable; //能否上传
    /**
     * Holds the result of AppUtils.isMicrophoneAvailable and is handed to the adapter's
     * setPermissionGranted.
     */
    private boolean hasNavigationBar;
    private int currentIndex = 0;                    //当前显示的跟读文章的索引
    private NestedScrollView scrollView;
    private boolean chineseVisible;                 //中文可见
    private String recordDir;                       //录音所在文件夹
    /**
     * Start time in milliseconds. A take started at 10000 and stopped at 13500 stores time 3500,
     * which is submitted as 3 seconds.
     */
    private long recordStartTime = 0;               //录音开始时间
    private MediaPlayer mediaPlayer;
    /**
     * playing and playIndex hold the state of the continue-button playback; playIndex is the
     * sentence whose recording is playing now.
     */
    private boolean playing;
    private int playIndex;
    /**
     * Null or empty means fetchUploadToken must run before uploading; it is also set to empty when
     * the fetch fails.
     */
    private String uploadToken;
    private ExecutorService uploadExecutor;

    /**
     * Bound to the main looper so messages from upload threads run their UI and submit work on the
     * main thread. 1231 starts an upload pass, 1232 follows each successful upload, and 1233
     * reports a failed upload.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1231:
                    uploadPendingSentences();
                    break;
                case 1232:
                    ensureAllUploaded();
                    break;
                case 1233:
                    ToastUtils.showToast(getApplicationContext(), R.string.submit_failed);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow;
    }

    /**
     * 开始录音
     */
    @Override
    public void onRecordStarted(int pos, Sentence sentence) {
        // Stops playback so it is not recorded along with the student's voice.
        playbackHelper.pause();
        //生成新的录音路径
        currentRecordPath = newRecordPath();
        recorder.startRecording(currentRecordPath);//开始录音
        recordStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPlayClicked(int pos, Sentence sentence, boolean isTyped, View v) {
        // Picks the audio source: when isTyped is false it plays sentence.voice; when true it
        // plays the local recording file if recording is allowed, otherwise the uploaded url.
        String url = !isTyped ? sentence.voice : (submittable ? "file://" + sentence.local : sentence.url);
        playbackHelper.bindClickPlay(v, url);
    }

    @Override
    public void onSentenceSelected(Sentence previousSentence, Sentence currentSentence) {
        // Leaving a sentence while it is still recording saves the take the same way
        // onRecordStopped does, so the recording is not lost.
        if (previousSentence.recording) {
            recorder.stopRecording();
            previousSentence.local = currentRecordPath;
            previousSentence.url = null;
            previousSentence.recording = false;
            previousSentence.time = (int) (System.currentTimeMillis() - recordStartTime);
        }
        playbackHelper.pause();
    }

    @Override
    public void onRecordStopped(int pos, Sentence sentence) {
        recorder.stopRecording();//结束录音,保存文件
        sentence.local = currentRecordPath;
        // Clearing url marks the new take as not uploaded, so the next upload pass sends it again.
        sentence.url = null;
        sentence.time = (int) (System.currentTimeMillis() - recordStartTime);
        sentenceAdapter.notifyItemChanged(pos);
    }

    /**
     * 初始化界面效果
     */
    @Override
    protected void initListeners() {
        TextView titleContent = (TextView) findViewById(R.id.student_title_content);
        titleContent.setText(R.string.homework_detail);
        //监听返回
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View source) {
                finish();
            }
        });
    }

    /**
     * 显示跟读文章的内容
     */
    @Override
    protected void loadData() {
        bannerView = (SimpleDraweeView) findViewById(R.id.sdv_banner);
        sentenceList = (RecyclerView) findViewById(R.id.rv_sentence);
        chineseText = (TextView) findViewById(R.id.tv_chinese);
        chineseIcon = (ImageView) findViewById(R.id.iv_chinese);
        nameText = (TextView) findViewById(R.id.tv_name);
        continueButton = (Button) findViewById(R.id.bt_cont);
        nextButton = (Button) findViewById(R.id.bt_next);
        scrollView = (NestedScrollView) findViewById(R.id.scrollview);

          /* 跟读题目recyclerview */
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        sentenceList.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        final int divider = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_8);
        // Side padding is twice the vertical padding; drawing is off, so the decoration only adds
        // spacing.
        itemDecoration.setDividerPadding(new Rect(divider * 2, divider, divider * 2, divider));
        itemDecoration.setDrawEnabled(false);

        sentenceList.addItemDecoration(itemDecoration);

        //跟读题目的adapter
        sentenceAdapter = new SentenceAdapter(null);
        sentenceAdapter.setPermissionGranted(hasNavigationBar);
        sentenceAdapter.setListener(this);
        sentenceAdapter.setRecordEnabled(submittable);
        sentenceList.setAdapter(sentenceAdapter);
        /*显示第一段*/
        showBooktext(0);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting returns the player to idle, which stops any current playback and is
                // needed before setDataSource can be called again.
                mediaPlayer.reset();
                playbackHelper.pause();
                // When recording is allowed, playback starts from the first sentence; otherwise it
                // starts from the selected one.
                playIndex = submittable ? 0 : sentenceAdapter.getSelectedPosition();
                final List<Sentence> sentences = taskDetail.booktext_list.get(currentIndex).sentence_summary;

                // A second tap while playing works as stop: the reset above has already stopped
                // the sound, and removing the listener stops the chain.
                if (playing) {
                    mediaPlayer.setOnCompletionListener(null);
                    playing = false;
                } else {
                    //一句播完后继续播放下一句有录音的句子
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            while (++playIndex < sentences.size() && TextUtils.isEmpty(sentences.get(playIndex).local)) ;
                            if (playIndex < sentences.size()) {
                                playing = true;
                                try {
                                    String local = sentences.get(playIndex).local;
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(local);
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                } catch (Exception  e) {
                                    mediaPlayer.reset();
                                    playing = false;
                                    e.printStackTrace();
                                }
                            } else {
                                mediaPlayer.reset();
                                playing = false;
                            }
                        }
                    });
                    try {
                        //从起始句开始播放第一句有录音的句子
                        while (playIndex < sentences.size()) {
                            String local = sentences.get(playIndex).local;
                            if (!TextUtils.isEmpty(local)) {
                                playing = true;
                                mediaPlayer.setDataSource(local);
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                break;
                            } else if (++playIndex >= sentences.size()) {
                                ToastUtils.showToast(getApplicationContext(), R.string.not_follow_msg);
                            }
                        }
                    } catch (Exception e) {
                        // If the file cannot be prepared or played, the player goes back to idle
                        // so the next tap can start again.
                        mediaPlayer.reset();
                        playing = false;
                        e.printStackTrace();
                    }
                }
            }
        });

        /*切换段落,最后一段时提交*/
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not on the last paragraph yet, so this tap moves forward instead of submitting.
                if ((currentIndex + 1) < taskDetail.booktext_list.size()) {
                    //检测是否都有录音
                    if (submittable) {
                        List<Sentence> sentenceList = taskDetail.booktext_list.get(currentIndex).sentence_summary;
                        for (Sentence sentence : sentenceList) {
                            if (TextUtils.isEmpty(sentence.local)) {
                                ToastUtils.showToast(getApplicationContext(), R.string.unfinished_follow);
                                return;
                            }
                        }
                    }
                    showBooktext(currentIndex + 1);
                } else if (submittable) {
                    // On the last paragraph, without a token, the fetch itself posts 1231 once it
                    // succeeds; with a token, the upload pass starts at once.
                    if (TextUtils.isEmpty(uploadToken)) {
                        fetchUploadToken(null);
                    } else {
                        messageHandler.sendEmptyMessage(1231);
                    }
                }
            }
        });

        //中英文切换初始状态(中文隐藏)
        updateChineseToggle(false);

        //触发中文显隐
        View.OnClickListener textOrIconListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's state and chineseVisible are toggled together so the icon and
                // color match the rows.
                sentenceAdapter.toggleChinese();
                chineseVisible = !chineseVisible;
                updateChineseToggle(chineseVisible);
            }
        };
        chineseText.setOnClickListener(textOrIconListener);
        chineseIcon.setOnClickListener(textOrIconListener);
    }

    /**
     * 初始化跟读内容,录音路径等
     */
    @Override
    protected void initViews() {

        Intent intent = getIntent();
        // The sentences, images and paragraph names come from the FORWARD_DATA extra.
        taskDetail = ((TaskDetailInfoOutput) intent.getSerializableExtra("FORWARD_DATA")).task_detail_info;
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        submittable = intent.getBooleanExtra("subject", true);

        // Recordings are kept in the app's private files directory; mkdirs creates the folder the
        // first time.
        recordDir = getFilesDir().getAbsolutePath() + File.separator + "follow";
        File recordDirFile = new File(recordDir);
        if (!recordDirFile.exists()) {
            recordDirFile.mkdirs();
        }

        recorder = new VoiceRecorder(this);
        playbackHelper = new VoicePlayer();
        mediaPlayer = new MediaPlayer();
        hasNavigationBar = AppUtils.isMicrophoneAvailable(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playbackHelper != null) {
            playbackHelper.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // Drops pending upload and submit messages so nothing runs after the screen is destroyed;
        // shutdownNow stops the upload threads.
        messageHandler.removeCallbacksAndMessages(null);
        if (uploadExecutor != null) {
            uploadExecutor.shutdownNow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playbackHelper != null) {
            playbackHelper.pause();
        }
        if (mediaPlayer != null) {
            // pause() throws if the player is not playing or paused, for example after a reset;
            // the catch puts it back in idle.
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                mediaPlayer.reset();
                playing = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playbackHelper != null) {
            playbackHelper.resume();
        }
        if (mediaPlayer != null) {
            try {
                // Continues playback that onPause paused; any exception is caught and the player
                // is put back in idle.
                mediaPlayer.start();
            } catch (Exception e) {
                mediaPlayer.reset();
                playing = false;
            }
        }
    }

    /**
     * 显示题目
     */
    private void showBooktext(int currentIndex) {
        Booktext booktext = taskDetail.booktext_list.get(currentIndex);
        if (!TextUtils.isEmpty(booktext.img)) {
            bannerView.setImageURI(booktext.img);
        }

        if (!AppUtils.isEmpty(booktext.sentence_summary)) {
            // Marks the first sentence as selected before the adapter shows the paragraph.
            booktext.sentence_summary.get(0).selected = true;
            sentenceAdapter.setItems(booktext.sentence_summary);
        }
        nameText.setText(booktext.name);
        this.currentIndex = currentIndex;

        // The 200 ms delay lets the new rows be laid out before scrolling back to the top.
        AppUtils.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        }, 200);
        // On the last paragraph the next button becomes the submit button in recording mode, or is
        // hidden otherwise.
        if (taskDetail.booktext_list.size() == currentIndex + 1) {
            if (submittable) {
                nextButton.setCompoundDrawables(null, null, null, null);
                nextButton.setText(R.string.submit);
            } else {
                nextButton.setVisibility(View.INVISIBLE);
            }
        }

        // Stops playback left over from the previous paragraph.
        if (null != mediaPlayer) {
            mediaPlayer.reset();
            playing = false;
        }
    }

    /**
     * 取得qiniu图片(录音)上传凭证token
     */
    private void fetchUploadToken(final Runnable callback) {
        StuGetQiniuTokenInput input = new StuGetQiniuTokenInput();
        input.resource_type = "img";
        ApiProvider.getMeApi().stuGetQiniuToken(input.toMap()).subscribe(new ResponseSubscriber() {
            public void handleToken(QiNiuToken response) {
                final Context context = getApplicationContext();
                // The token is stored only when handleRetCode returns false and retcode is 0.
                if (!AppUtils.handleRetCode(context, response.retcode)) {
                    if (response.retcode == 0) {
                        dismissLoading();
                        uploadToken = response.uptoken;
                        // Starts the upload pass right away, so the callback is only for extra
                        // work.
                        messageHandler.sendEmptyMessage(1231);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                // An empty token makes the next submit tap fetch a new one.
                uploadToken = "";
                dismissLoading();
                ToastUtils.showToast(getApplicationContext(), R.string.submit_failed);
            }

            @Override
            public void onNext(Object o) {
                handleToken((QiNiuToken) o);
            }
        });
    }

    private void finishWithMessage(String msg) {
        final Context context = getApplicationContext();
        ToastUtils.showToast(context, msg);
        // Marks the task finished, sets pflag to Integer.MIN_VALUE, and reopens the task through
        // HomeworkUtils before closing this screen.
        taskInfo.finished = true;/*提交了就算完成任务*/
        taskInfo.pflag = Integer.MIN_VALUE;
        HomeworkUtils.openTask(this, taskInfo);
        finish();
    }


    //点击图标和文字切换显示隐藏状态
    private void updateChineseToggle(boolean visible) {
        int chineseColor;
        int chineseDrawableId;
        if (visible) {
            chineseColor = getResources().getColor(R.color.white);
            chineseDrawableId = R.drawable.display_chinese;
        } else {
            chineseColor = getResources().getColor(R.color.gray99);
            chineseDrawableId = R.drawable.undisplay_chinese;
        }
        chineseText.setTextColor(chineseColor);
        chineseIcon.setImageResource(chineseDrawableId);
    }

    /**
     * 生成新的录音文件路径
     */
    private String newRecordPath() {
        // Each file is named after the current time in milliseconds, so every take gets a new
        // file.
        File audioFile = new File(recordDir, System.currentTimeMillis() + ".amr");
        return audioFile.getAbsolutePath();
    }

    /**
     * 检测录音上传的情况
     */
    private void ensureAllUploaded() {
        // Returns as soon as any sentence in any paragraph lacks an uploaded url. This runs after
        // every successful upload, and uploads that finish together all find every url filled, so
        // only the first of them, while the pool still runs, reaches submitHomework.
        for (Booktext booktext : taskDetail.booktext_list) {
            List<Sentence> sentenceSummaries = booktext.sentence_summary;
            boolean allUploaded = true;
            for (Sentence sentence : sentenceSummaries) {
                if (TextUtils.isEmpty(sentence.url)) {
                    allUploaded = false;
                    break;
                }
            }
            if (!allUploaded) {
                return;
            }
        }
        if (uploadExecutor.isShutdown()) {
            return;
        }
        uploadExecutor.shutdownNow();
        submitHomework();
    }

    /*上传尚未上传的录音,都已上传则直接提交*/
    private void uploadPendingSentences() {
        // Gathers every sentence, in all paragraphs, that has a recording but no url; one sentence
        // with no recording stops the whole pass with a toast.
        List<Sentence> sentenceSummaryList = new ArrayList<>();
        for (Booktext booktext : taskDetail.booktext_list) {
            List<Sentence> sentenceSummaries = booktext.sentence_summary;
            for (Sentence sentence : sentenceSummaries) {
                if (TextUtils.isEmpty(sentence.local)) {
                    ToastUtils.showToast(getApplicationContext(), R.string.unfinished_follow);
                    return;
                }
                if (TextUtils.isEmpty(sentence.url)) {
                    sentenceSummaryList.add(sentence);
                }
            }
        }

        // If everything is already uploaded, for example after an earlier pass uploaded some
        // files, it submits without starting uploads.
        if (sentenceSummaryList.size() == 0) {
            submitHomework();
        } else {
            if (uploadExecutor == null || uploadExecutor.isShutdown()) {
                // Up to four recordings upload at once. The pool is created on first use and kept
                // for later passes until a submit shuts it down.
                uploadExecutor = Executors.newFixedThreadPool(4);
            }
            for (Sentence sentence : sentenceSummaryList) {
                // Each task gets the current token and the main-thread handler; the uploads run at
                // the same time and report back one by one.
                uploadExecutor.execute(new UploadTask(sentence, uploadToken, messageHandler));
            }
        }
    }

    /**
     * Declared static so it keeps no reference to the activity; it reaches the UI only through the
     * handler, but it sets sentence.url from the upload thread.
     */
    private static class UploadTask implements Runnable {
        private Handler handler;
        private String token;
        private Sentence sentence;

        public UploadTask(Sentence sentence, String token, Handler handler) {
            this.sentence = sentence;
            this.token = token;
            this.handler = handler;
        }

        private void notifyUploadSuccess() {
            handler.sendEmptyMessage(1232);
        }

        private void notifyUploadFailure() {
            handler.sendEmptyMessage(1233);
        }

        @Override
        public void run() {
            String localPath = sentence.local;
            if (localPath != null) {
                UploadManager uploadManager = new UploadManager();
                // No key is given here, so the stored key is read from the response JSON below.
                uploadManager.put(localPath, null, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                        try {
                            // Any exception here, including a missing "key" field, is reported as
                            // a failed upload.
                            String imgKey = jsonData.getString("key");
                            Log.i("====_UploadThread", "complete: " + imgKey + "  local=" + sentence.local);
                            if (!TextUtils.isEmpty(imgKey)) {
                                // The playable url is ApiConfig.imageUrl followed by the returned
                                // key.
                                String imgUrl = ApiConfig.imageUrl + jsonData.getString("key");
                                sentence.url = imgUrl;
                                // Message 1232 makes ensureAllUploaded check whether this was the
                                // last missing upload.
                                notifyUploadSuccess();
                            } else {
                                notifyUploadFailure();
                            }
                        } catch (Exception e) {
                            notifyUploadFailure();
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * 提交跟读内容
     */
    private void submitHomework() {
        SaveOtherTaskInput input = null;

        try {
            input = buildSubmitInput();
        } catch (JSONException ignored) {
        }

        // input stays null only when building the JSON threw, and that case shows the same failure
        // toast.
        if (input == null) {
            ToastUtils.showToast(getApplicationContext(), R.string.submit_failed);
        } else {
            ResponseObserver<BaseResponse> observer = new ResponseObserver.Builder<BaseResponse>().setSuccessCallback(new ResponseObserver.SuccessCallback<BaseResponse>() {
                @Override
                public void accept(BaseResponse response) {
                    // Both retcode 0 and 55 close the screen; 55 shows the server's message
                    // instead of the success text.
                    if (response.retcode == 0) {
                        finishWithMessage(getString(R.string.submit_success));
                    } else if (response.retcode == 55) {
                        finishWithMessage(response.getMsg());
                    } else {
                        ToastUtils.showToast(getApplicationContext(), R.string.submit_failed);
                    }
                }
            }).build();
            ApiProvider.getTaskApi().submitOtherTask(input.toMap()).subscribe(observer);
        }
    }

    /**
     * 生成提交的录音网址和时间数据
     */
    private SaveOtherTaskInput buildSubmitInput() throws JSONException {
        // Builds {"voice_list": [[{"url", "time"}, ...], ...], "spendTime": n}, with one inner
        // array per paragraph in booktext_list order.
        JSONObject voiceJson = new JSONObject();
        JSONArray voiceList = new JSONArray();
        int totalTime = 0;

        for (Booktext booktext : taskDetail.booktext_list) {
            List<Sentence> sentenceSummaries = booktext.sentence_summary;
            JSONArray listInnerArr = new JSONArray();

            for (Sentence sentence : sentenceSummaries) {
                // The total is added up in milliseconds and divided once, while each item is
                // truncated by itself; takes of 1500 and 2700 ms give times 1 and 2 but a
                // spendTime of 4.
                totalTime += sentence.time;
                JSONObject timeItem = new JSONObject();
                timeItem.put("url", sentence.url);
                timeItem.put("time", sentence.time / 1000); // seconds
                listInnerArr.put(timeItem);
            }

            voiceList.put(listInnerArr);
        }
        voiceJson.put("voice_list", voiceList);
        voiceJson.put("spendTime", totalTime / 1000);
        return new SaveOtherTaskInput(taskInfo.taskid, voiceJson.toString(), 5);
    }
}
