/*
 * Records a target number of read-aloud clips, uploads them to Qiniu storage and submits them as a
 * finished task. The record button starts and stops a VoiceRecorder. Each stopped clip is either
 * dropped by re-recording or added to the RecordAdapter list, and recording locks once the list
 * reaches the count parsed from the task description. A main-looper Handler carries the one-second
 * record clock, the 16 ms playback progress poll and the upload results posted from a pool of two
 * threads. Tapping finish fetches an upload token if needed and uploads every clip without a url;
 * once every clip has one, the task is submitted, and a successful submit reopens the task as
 * finished and closes this screen.
 */
package edu.evbetra.student.module.task.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiConfig;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.entity.ReadAudio;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.StuGetQiniuTokenInput;
import edu.evbetra.student.module.me.api.response.QiNiuToken;
import edu.evbetra.student.module.task.api.input.SaveOtherTaskInput;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.module.task.ui.adapter.RecordAdapter;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.JsonUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.ResponseSubscriber;
import edu.evbetra.student.utils.VoiceRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives delete and play callbacks from RecordAdapter rows; all rows share one MediaPlayer, so
 * playing a different clip resets whatever was loaded.
 */
public class ReadActivity extends BaseActivity implements RecordAdapter.RecordListener {
    private static final int MSG_UPDATE_TIME_TICK = 212;
    private static final int MSG_UPDATE_PLAY_PROGRESS = 214;
    private static final int MSG_UPLOAD_FINISHED = 1231;
    private static final int MSG_UPLOAD_SINGLE_SUCCESSED = 1232;
    private static final int MSG_UPLOAD_SINGLE_FAILED = 1233;
    /**
     * Matched in onRequestPermissionsResult to tell this microphone request from others.
     */
    private static final int REQUEST_MIC_PERMISSION = 0x2727;
    private static final String TAG = "====_UploadThread";
    private TaskInfo taskInfo;
    private TaskDetailInfoOutput taskDetailOutput;
    private TaskDetailInfoOutput.TaskDetailInfo taskDetail;
    private VoiceRecorder recorder;
    /**
     * Every started recording goes here, including ones later dropped by re-record; the adapter's
     * items, not this list, are what get uploaded and submitted.
     */
    private List<ReadAudio> audios;
    /**
     * The clip being recorded or just stopped; set to null once finish-record adds it to the
     * adapter.
     */
    private ReadAudio currentAudio;
    /**
     * Bound to the main looper, so results posted by upload threads are handled on the UI thread,
     * where the adapter and views are touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIME_TICK:
                    // The tick re-posts itself every second until stopRecording removes the
                    // pending one, which ends the loop.
                    if (recorder != null) {
                        // These added seconds only drive the clock display; stopRecording
                        // overwrites time with the measured wall-clock span.
                        currentAudio.time += 1000;
                        showRecordTime(currentAudio.time);
                        sendEmptyMessageDelayed(MSG_UPDATE_TIME_TICK, 1000);
                    }
                    break;
                case MSG_UPDATE_PLAY_PROGRESS:
                    if (adapter != null) {
                        // Polls the shared player about every 16 ms; the loop keeps going until
                        // removeMessages is called for it, as on completion, pausing from the
                        // list, delete or destroy.
                        adapter.updateProgress(player.getCurrentPosition(), player.getDuration());
                    }
                    sendEmptyMessageDelayed(MSG_UPDATE_PLAY_PROGRESS, 16);
                    break;
                case MSG_UPLOAD_FINISHED:
                    // Despite its name, this message starts the uploads; it is posted when a token
                    // arrives or when finish is tapped with a token already held.
                    startUploads();
                    break;
                case MSG_UPLOAD_SINGLE_SUCCESSED:
                    // Each success re-checks the whole list; uploads that finish together all find
                    // it complete, and only the first of them submits (see submitIfAllUploaded).
                    submitIfAllUploaded();
                    break;
                case MSG_UPLOAD_SINGLE_FAILED:
                    // A failed clip keeps its empty url, so a later finish tap uploads it again,
                    // and nothing is submitted until every clip succeeds.
                    ToastUtils.showToast(getApplicationContext(), R.string.submit_failed);
                    break;
            }
        }
    };

    /**
     * Created lazily by startUploads; submitIfAllUploaded shuts it down on the first complete
     * submit and treats the shutdown state as a done flag.
     */
    private ExecutorService executor;
    /**
     * Upload token; set to empty when the token request fails, so the next finish tap asks for a
     * new one.
     */
    private String uptoken;
    private TextView timeText;
    private TextView reRecordText;
    private TextView finishRecordText;
    private ImageView recordButton;
    private RecordAdapter adapter;
    private TextView messageText;
    private TextView finishButton;
    private TextView countText;
    private MediaPlayer player;
    /**
     * Target clip count parsed in initViews; the record button locks once the adapter holds this
     * many clips.
     */
    private int readCount;
    /**
     * Wall-clock start of the current recording, used by stopRecording to compute the clip length
     * in milliseconds.
     */
    private long recordStartTime;
    private String name;

    /**
     * Static, so it holds no activity reference; it uploads one clip's file and writes the
     * resulting public url back into the shared ReadAudio before posting success.
     */
    private static class UploadTask implements Runnable {
        private ReadAudio audio;
        private String token;
        private Handler handler;

        public UploadTask(ReadAudio audio, String token, Handler handler) {
            this.audio = audio;
            this.token = token;
            this.handler = handler;
        }

        private void notifyUploadSuccess() {
            handler.sendEmptyMessage(MSG_UPLOAD_SINGLE_SUCCESSED);
        }

        private void notifyUploadFailed() {
            handler.sendEmptyMessage(MSG_UPLOAD_SINGLE_FAILED);
        }

        @Override
        public void run() {
            String file = audio.path;
            // A clip with no local path returns without posting any message, so it stays pending
            // and never triggers a submit.
            if (file == null) {
                return;
            }
            UploadManager uploadManager = new UploadManager();
            // The key argument is null, so the stored name is not chosen here; it is read back
            // from the response's key field.
            uploadManager.put(file, null, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject data) {
                    try {
                        // A null response body or one without a key throws here and lands in the
                        // catch, which reports failure.
                        String uploadKey = data.getString("key");
                        Log.i(TAG, "complete: " + uploadKey + "  local=" + audio.path);
                        if (!TextUtils.isEmpty(uploadKey)) {
                            // The public url is ApiConfig.imageUrl with the returned key appended
                            // directly, with no separator added.
                            String internetPath = ApiConfig.imageUrl + data.getString("key");
                            // A non-empty url marks the clip as uploaded. getPendingAudios and
                            // submitIfAllUploaded both rely on this.
                            audio.url = internetPath;
                            notifyUploadSuccess();
                        } else {
                            notifyUploadFailed();
                        }
                    } catch (Exception e) {
                        notifyUploadFailed();
                    }
                }
            }, null);
        }
    }

    /**
     * On retcode 0 it stores the token, posts the start-uploads message and then runs onSuccess;
     * any other retcode leaves uptoken unchanged and posts nothing.
     */
    private void requestUploadToken(final Runnable onSuccess) {
        StuGetQiniuTokenInput input = new StuGetQiniuTokenInput();
        input.resource_type = "img";
        ApiProvider.getMeApi().stuGetQiniuToken(input.toMap()).subscribe(new ResponseSubscriber<QiNiuToken>() {
            @Override
            public void onNext(QiNiuToken data) {
                if (data.retcode == 0) {
                    dismissLoading();
                    uptoken = data.uptoken;
                    handler.sendEmptyMessage(MSG_UPLOAD_FINISHED);
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // An empty token makes the finish button request a token again instead of posting
                // the start-uploads message.
                uptoken = "";
            }
        });
    }

    /**
     * Shows the message, marks the task info finished and hands it to HomeworkUtils.openTask
     * before this screen closes.
     */
    private void finishWithMessage(String msg) {
        ToastUtils.showToast(getApplicationContext(), msg);
        taskInfo.finished = true;
        // 1 << 31 evaluates to the int with only the sign bit set, Integer.MIN_VALUE.
        taskInfo.pflag = 1 << 31;
        HomeworkUtils.openTask(ReadActivity.this, taskInfo);
        finish();
    }

    // submits the task once every recording has been uploaded
    private void submitIfAllUploaded() {
        // Any clip still without a url means uploads are outstanding, so nothing is submitted yet.
        for (ReadAudio audios : adapter.getItems()) {
            if (TextUtils.isEmpty(audios.url)) {
                return;
            }
        }
        if (executor != null) {
            // A pool already shut down means an earlier success submitted.
            if (executor.isShutdown()) {
                return;
            }
            // shutdownNow drops any still-queued tasks, and the shutdown state makes later success
            // messages return at the check above, so each pool submits once.
            executor.shutdownNow();
        }
        submitTask();
    }

    /**
     * A JSON error while building is swallowed and ends in the submit-failed toast. retcode 0 and
     * 55 both close the screen, the latter with the server's own message; any other code keeps the
     * screen and the clips' uploaded urls, so finish then submits directly.
     */
    private void submitTask() {
        SaveOtherTaskInput input = null;
        try {
            input = buildSubmitInput();
        } catch (JSONException e) {
        }
        if (input == null) {
            ToastUtils.showToast(getApplicationContext(), R.string.submit_failed);
            return;
        }
        ResponseObserver<BaseResponse> observer = new ResponseObserver.Builder<BaseResponse>()
                .setSuccessCallback(new ResponseObserver.SuccessCallback<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse model) {
                        if (model.retcode == 0) {
                            finishWithMessage(getString(R.string.submit_success));
                            return;
                        }
                        if (model.retcode == 55) {
                            finishWithMessage(model.getMsg());
                        } else {
                            ToastUtils.showToast(getApplicationContext(), R.string.submit_failed);
                        }
                    }
                }).build();
        ApiProvider.getTaskApi().submitOtherTask(input.toMap()).subscribe(observer);
    }

    /**
     * Builds JSON of the form {voice_list: [[{url, time}, ...]], spendTime}; voice_list is an
     * array holding one inner array of clips, and all times are whole seconds.
     */
    private SaveOtherTaskInput buildSubmitInput() throws JSONException {
        JSONObject tree = new JSONObject();
        JSONArray data = new JSONArray();
        JSONArray records = new JSONArray();
        // The inner array is added before it is filled; the outer array keeps that same object, so
        // the records added below appear in the output.
        data.put(records);
        int time = 0;
        for (ReadAudio audio : adapter.getItems()) {
            time += audio.time;
            JSONObject json = new JSONObject();
            json.put("url", audio.url);
            // Each clip's seconds are truncated separately, while spendTime truncates the
            // millisecond total. Example: clips of 2500 ms and 3700 ms give times 2 and 3, but
            // spendTime is 6200 / 1000 = 6.
            json.put("time", audio.time / 1000);
            records.put(json);
        }
        tree.put("voice_list", data);
        tree.put("spendTime", time / 1000);
        SaveOtherTaskInput input = new SaveOtherTaskInput(taskInfo.taskid, tree.toString(), 5);
        return input;
    }

    /**
     * Returns early with no adapter, an empty list or nothing pending. Otherwise it queues an
     * UploadTask per pending clip on a fixed pool of two threads, replacing a pool shut down by an
     * earlier submit.
     */
    private void startUploads() {
        if (adapter == null || AppUtils.isEmpty(adapter.getItems())) {
            return;
        }
        List<ReadAudio> pendings = getPendingAudios();
        if (pendings.size() == 0) {
            return;
        }
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(2);
        }
        for (ReadAudio audios : pendings) {
            UploadTask task = new UploadTask(audios, uptoken, handler);
            executor.execute(task);
        }
    }

    /**
     * Clips whose url is still empty, in list order; the result is never null, only empty.
     */
    @NonNull
    private List<ReadAudio> getPendingAudios() {
        List<ReadAudio> pendings = new ArrayList<>();
        for (ReadAudio audios : adapter.getItems()) {
            if (TextUtils.isEmpty(audios.url)) {
                pendings.add(audios);
            }
        }
        return pendings;
    }

    /**
     * Builds the recording controls at once if the microphone permission is held; otherwise
     * onRequestPermissionsResult builds them only if the user grants it.
     */
    private void checkRecordPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            initRecorderViews();
        } else {
            String[] permissions = {Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(this, permissions, REQUEST_MIC_PERMISSION);
        }
    }

    private void initRecorderViews() {
        // The recorder is created once and reused for every recording.
        if (recorder == null) {
            recorder = new VoiceRecorder(getApplicationContext());
        }
        recordButton = (ImageView) findViewById(R.id.iv_record);
        timeText = (TextView) findViewById(R.id.tv_time);
        reRecordText = (TextView) findViewById(R.id.tv_re_reocrd);
        finishRecordText = (TextView) findViewById(R.id.tv_finish);
        messageText = (TextView) findViewById(R.id.tv_msg);
        countText = (TextView) findViewById(R.id.tv_count);
        finishButton = (TextView) findViewById(R.id.bt_finish);
        audios = new ArrayList<>();
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing left to upload it submits directly; otherwise uploads start, and a
                // success that finds every clip uploaded submits through submitIfAllUploaded.
                if (AppUtils.isEmpty(getPendingAudios())) {
                    submitTask();

                } else {
                    // Without a token, the token request runs first; its success posts the same
                    // start-uploads message.
                    if (TextUtils.isEmpty(uptoken)) {
                        requestUploadToken(null);
                    } else {
                        handler.sendEmptyMessage(MSG_UPLOAD_FINISHED);
                    }
                }
            }
        });
        finishRecordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only after stopRecording has shown this button, so currentAudio is the
                // clip just stopped.
                adapter.addAudio(currentAudio);
                currentAudio = null;
                reRecordText.setVisibility(View.INVISIBLE);
                finishRecordText.setVisibility(View.INVISIBLE);
                messageText.setVisibility(View.VISIBLE);
                updateCountText(adapter.getItemCount());
                // Example: with readCount 3, adding the third clip disables the record button and
                // shows finish; onDelete undoes this lock.
                if (readCount == adapter.getItemCount()) {
                    recordButton.setImageResource(R.drawable.record_error);
                    recordButton.setClickable(false);
                    messageText.setVisibility(View.INVISIBLE);
                    finishButton.setVisibility(View.VISIBLE);
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_records);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The list starts empty; clips arrive only through addAudio.
        adapter = new RecordAdapter(null);
        adapter.setListener(ReadActivity.this);
        recyclerView.setAdapter(adapter);
        reRecordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a stop the record button is inactive, so this click starts a new clip; the
                // stopped one, never added to the adapter, is dropped.
                recordButton.performClick();
            }
        });

        messageText.setVisibility(View.VISIBLE);
        recordButton.setImageResource(R.drawable.record_selector);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageText.setVisibility(View.INVISIBLE);
                reRecordText.setVisibility(View.INVISIBLE);
                finishRecordText.setVisibility(View.INVISIBLE);
                // The activated state marks a recording in progress and is flipped after the start
                // or stop call.
                boolean selected = recordButton.isActivated();
                if (selected) {
                    stopRecording();
                } else {
                    startRecording();
                }
                recordButton.setActivated(!selected);
            }
        });

        // Fetches a token ahead of time; with the list still empty, the start-uploads message it
        // posts does nothing.
        requestUploadToken(null);
    }

    private void stopRecording() {
        handler.removeMessages(MSG_UPDATE_TIME_TICK);
        reRecordText.setVisibility(View.VISIBLE);
        finishRecordText.setVisibility(View.VISIBLE);
        recorder.stopRecording();
        // Replaces the tick-counted time with the measured span. Example: stopping 4300 ms after
        // start stores 4300, though the clock had counted 4000.
        currentAudio.time = (int) (System.currentTimeMillis() - recordStartTime);
    }

    private void startRecording() {
        currentAudio = new ReadAudio();
        audios.add(currentAudio);
        currentAudio.path = newRecordPath();
        recorder.startRecording(currentAudio.path);
        recordStartTime = System.currentTimeMillis();
        showRecordTime(0);
        // The first clock tick comes one second after start, and each tick adds 1000 ms.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME_TICK, 1000);
    }

    private String newRecordPath() {
        // Files go in the app's private files directory, named by the current time in milliseconds
        // with an .amr extension.
        File file = new File(getFilesDir(), System.currentTimeMillis() + ".amr");
        return file.getAbsolutePath();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read;
    }

    /**
     * Sets the title from the task detail, so taskDetail must already have been read by initViews.
     */
    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titileTxt = (TextView) findViewById(R.id.student_title_content);
        titileTxt.setText(taskDetail.resource_name);
    }

    @Override
    protected void loadData() {
        // The permission check may defer the recording views, so the clock and count texts are
        // also looked up here, letting both be set to zero either way.
        checkRecordPermission();
        timeText = (TextView) findViewById(R.id.tv_time);
        countText = (TextView) findViewById(R.id.tv_count);
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        updateCountText(0);
        showRecordTime(0);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // Reads the extras under the same keys that ReadPreviewActivity puts them with.
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        taskDetailOutput = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");
        if (taskDetailOutput != null) {
            taskDetail = taskDetailOutput.task_detail_info;
        }
        player = new MediaPlayer();
        // When a clip ends on its own, the adapter clears the selected row and the progress poll
        // stops.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                adapter.finishSelected();
                handler.removeMessages(MSG_UPDATE_PLAY_PROGRESS);
            }
        });
        // resource_knowledge_desc must be a JSON object with name and read_count; a missing key
        // gives null, and calling toString on it throws.
        Map map = JsonUtils.fromJson(taskDetail.resource_knowledge_desc, Map.class);
        name = (String) map.get("name").toString();
        // Going through the string and Double accepts both 3 and 3.0 and truncates either to 3.
        readCount = Double.valueOf(map.get("read_count").toString()).intValue();
    }

    public void showRecordTime(int milliSeconds) {
        timeText.setText(HomeworkUtils.formatDuration(milliSeconds));
    }

    /**
     * A playing clip is stopped first. A record button locked at the target count is unlocked,
     * since the list drops below it.
     */
    @Override
    public void onDelete(int index, ReadAudio item) {
        if (item.playing) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            handler.removeMessages(MSG_UPDATE_PLAY_PROGRESS);
        }
        if (!recordButton.isClickable()) {
            recordButton.setImageResource(R.drawable.record_selector);
            recordButton.setActivated(false);
            recordButton.setClickable(true);
            finishButton.setVisibility(View.INVISIBLE);
            messageText.setVisibility(View.VISIBLE);
        }
        // The count shown is the adapter's current count minus one for the row being deleted.
        updateCountText(adapter.getItemCount() - 1);

    }

    /**
     * Fills record_count_format with the target count first and the recorded count second.
     */
    public void updateCountText(int count) {
        countText.setText(getString(R.string.record_count_format, readCount, count));
    }

    /**
     * Called after the adapter has set the row's playing flag. A new clip (nothing previous, or a
     * different path) is prepared synchronously and started; the same clip is started or paused
     * according to that flag.
     */
    @Override
    public void onPlay(ReadAudio item, ReadAudio previous) {
        if (previous == null || !TextUtils.equals(item.path, previous.path)) {
            try {
                player.reset();
                player.setDataSource("file://" + item.path);
                player.prepare();
                player.start();
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_PROGRESS, 16);
            } catch (IOException e) {
                e.printStackTrace();
                // The adapter marked this clip playing before the call; nothing plays, so undo it.
                item.playing = false;
                adapter.notifyDataSetChanged();
                ToastUtils.showToast(getApplicationContext(), R.string.unknown_exception);
            }
        } else {
            if (item.playing) {
                player.start();
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_PROGRESS, 16);
            } else {
                player.pause();
                handler.removeMessages(MSG_UPDATE_PLAY_PROGRESS);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        if (recorder != null) {
            // Stops a recording still running, then frees the microphone.
            recorder.release();
        }
        // shutdownNow stops the pool from starting any queued upload tasks.
        if (executor != null) {
            executor.shutdownNow();
        }
        // Drops pending clock and progress ticks, which would otherwise query the released player.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            try {
                player.pause();
            } catch (Exception e) {
                // pause throws in a wrong player state; reset returns the player to idle instead.
                // The progress poll is not removed here; onResume removes it before posting again.
                player.reset();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_MIC_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initRecorderViews();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null && adapter != null && !AppUtils.isEmpty(adapter.getItems())) {
            // Only the first row marked playing is restarted; removing before posting keeps a
            // single progress loop, since onPause left the old one queued.
            for (ReadAudio audio : adapter.getItems()) {
                if (audio.playing) {
                    try {
                        player.start();
                        handler.removeMessages(MSG_UPDATE_PLAY_PROGRESS);
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_PROGRESS, 16);
                    } catch (Exception e) {
                        player.reset();
                    }
                    break;
                }
            }
        }
    }
}
