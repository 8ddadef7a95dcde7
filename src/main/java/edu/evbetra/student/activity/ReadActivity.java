/*
 * Records a series of audio clips for a reading task, lists them in a ReadRecordAdapter, plays
 * them back through one shared MediaPlayer, uploads them and submits the result. initIntentData
 * reads the task extras and parses resource_knowledge_desc into name and readCount. initViews asks
 * for RECORD_AUDIO, and the recorder controls are wired only once it is granted, either at once or
 * in onRequestPermissionsResult. startRecording and stopRecording build each ReadAudio with a file
 * path and a length in milliseconds. startUploads hands every clip without a url to a two-thread
 * pool, each UploadTask reports back through the main-looper handler, and checkUploadsDone submits
 * once every clip has a url.
 */
package edu.evbetra.student.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.android.storage.UploadManager;

import edu.evbetra.library.util.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.ReadRecordAdapter;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.ReadAudio;
import edu.evbetra.student.model.StuGetQiniuTokenInput;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.input.SaveOtherTaskInput;
import edu.evbetra.student.model.output.TaskDetailInfoOutput;
import edu.evbetra.student.util.ApiSubscriber;
import edu.evbetra.student.util.AudioRecorder;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.DataConverter;
import edu.evbetra.student.util.HomeworkApi;
import edu.evbetra.student.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Receives playback and record-state callbacks from the adapter through RecordListener.
 */
public class ReadActivity extends BaseActivity2 implements ReadRecordAdapter.RecordListener {

    /**
     * Message codes for the handler: ON_RECORD_END is scheduled by startRecording and removed by
     * stopRecording, and ON_PLAY_E is scheduled when playback starts or resumes and removed on
     * pause or stop.
     */
    private static final int ON_RECORD_END = 212;
    private static final int ON_PLAY_E = 214;

    /**
     * Sent by UploadTask from upload worker threads; the message carries only the code, with no
     * clip attached.
     */
    private static final int ON_UPLOAD_S = 1232;
    private static final int ON_UPLOAD_F = 1233;

    /**
     * Delay in ms before the first ON_RECORD_END after recording starts.
     */
    private static final int HANDLER_DELAY = 1000;
    /**
     * Delay in ms before the first ON_PLAY_E after playback starts.
     */
    private static final int PLAY_HANDLER_DELAY = 16;

    private TaskInfo taskInfo;
    private TaskDetailInfoOutput taskDetail;
    private TaskDetailInfoOutput.TaskDetailInfo taskDetailInfo;

    /**
     * Parsed from read_count in initIntentData and passed as the first argument of
     * record_count_format.
     */
    int readCount;
    /**
     * Wall-clock time at startRecording; stopRecording subtracts it to get the clip length in ms.
     */
    private long startTime;

    private String name;

    private TextView countView, timeView;
    ImageView recordImage;
    TextView reRecordView, finishView, messageView, finishButton;

    ReadRecordAdapter adapter;
    private List<ReadAudio> audioList;
    MediaPlayer player;
    AudioRecorder recorder;
    ReadAudio currentAudio;
    /**
     * Bound to the main looper, so messages sent from upload threads are handled on the UI thread.
     */
    Handler handler = new ReadActivityHandler(this, Looper.getMainLooper());


    /**
     * Passed to every UploadTask as its uploadKey.
     */
    String uploadPrefix;
    /**
     * Created lazily by startUploads and recreated after shutdown; shutdownNow in checkUploadsDone
     * and onDestroy interrupts running uploads.
     */
    private ExecutorService uploadExecutor;
    /**
     * Set in onPause from player.isPlaying() and read in onResume.
     */
    private boolean resumePlayback;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read;
    }

    @Override
    protected void initViews() {
        // Must run first: countView and the other recorder views are assigned only inside
        // initRecorderViews, which runs only when the permission is granted.
        checkRecordPermission();
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        // the views only exist once the record permission is granted
        if (countView != null) {
            setRecordCount(0);
            setTime(0);
        }
    }

    /**
     * Formats a duration in milliseconds with DataConverter.formatTime; timeView must already be
     * set by initRecorderViews.
     */
    public void setTime(int milliSeconds) {
        timeView.setText(DataConverter.formatTime(milliSeconds));
    }

    /**
     * Fills record_count_format with readCount and the given count.
     */
    public void setRecordCount(int count) {
        countView.setText(getString(R.string.record_count_format, readCount, count));
    }

    /**
     * Returns as soon as any clip still has a null or empty url. Once every clip has one, the pool
     * is stopped and the result is submitted. An empty clip list passes the loop and submits at
     * once.
     */
    final void checkUploadsDone() {
        for (ReadAudio audio : adapter.getAudios()) {
            if (TextUtils.isEmpty(audio.url)) {
                return;
            }
        }
        if (uploadExecutor != null) {
            uploadExecutor.shutdownNow();
        }
        submitResult();
    }

    /**
     * A JSONException leaves input null, which takes the failure toast path. Otherwise the request
     * runs on the io scheduler and SubmitSubscriber receives the result on the main thread.
     */
    final void submitResult() {
        SaveOtherTaskInput input = null;
        try {
            input = buildSubmitInput();
        } catch (JSONException e) {
            // ignored.
        }
        if (input == null) {
            ToastUtils.showToast(getApplicationContext(), R.string.submit_failed);
        } else {
            ApiSubscriber subscriber = new ApiSubscriber.Builder<>()
                    .setListener(new SubmitSubscriber(this))
                    .build();
            HomeworkApi.saveOtherTask(input.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * Shows the message, marks the task finished, saves it through DataConverter.updateTaskInfo
     * and closes the screen.
     */
    private void finishWithMessage(String message) {
        ToastUtils.showToast(getApplicationContext(), message);
        taskInfo.finished = true;
        taskInfo.pflag = 0x80000000;
        DataConverter.updateTaskInfo(this, taskInfo);
        finish();
    }

    /**
     * Builds {"voice_list":[[{"url":...,"time":...}, ...]],"spendTime":...} with times in whole
     * seconds. Each clip is divided separately while spendTime divides the total, so clips of 2500
     * ms and 1800 ms give times 2 and 1 but spendTime 4300/1000 = 4.
     */
    private SaveOtherTaskInput buildSubmitInput() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray voiceObjects = new JSONArray();
        JSONArray voiceList = new JSONArray();
        int totalTime = 0;
        for (ReadAudio audio : adapter.getAudios()) {
            totalTime += audio.time;
            JSONObject object = new JSONObject();
            object.put("url", audio.url);
            object.put("time", audio.time / 1000);
            voiceObjects.put(object);
        }
        // voice_list holds one inner array with all the clips; ReadDetailActivity reads it back
        // with voice_list.get(0).
        voiceList.put(voiceObjects);
        json.put("voice_list", voiceList);
        json.put("spendTime", totalTime / 1000);
        return new SaveOtherTaskInput(
                taskInfo.taskid,
                json.toString(),
                5);
    }

    /**
     * Does nothing without an adapter, with an empty clip list, or when every clip already has a
     * url; otherwise it queues one UploadTask per pending clip.
     */
    final void startUploads() {
        if (adapter == null || CollectionUtils.isEmpty((Collection) adapter.getAudios())) {
            return;
        }
        List<ReadAudio> sources = getPendingAudios();
        if (sources.size() == 0) {
            return;
        }
        if (uploadExecutor == null || uploadExecutor.isShutdown()) {
            // At most two uploads run at once; the rest wait in the pool's queue.
            uploadExecutor = Executors.newFixedThreadPool(2);
        }
        for (ReadAudio audio : sources) {
            UploadTask task = new UploadTask(audio, uploadPrefix, handler);
            uploadExecutor.execute(task);
        }
    }

    /**
     * Returns a new list of the clips whose url is null or empty, in adapter order; adapter must
     * be non-null.
     */
    @NonNull
    final List<ReadAudio> getPendingAudios() {
        List<ReadAudio> sources = new ArrayList<>();
        for (ReadAudio audio : adapter.getAudios()) {
            if (TextUtils.isEmpty(audio.url)) {
                sources.add(audio);
            }
        }
        return sources;
    }

    /**
     * The request code 10023 is the one onRequestPermissionsResult matches on.
     */
    private void checkRecordPermission() {
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            initRecorderViews();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    10023);
        }
    }

    @Override
    public void
    onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                               @NonNull int[] grantResults) {
        // Only one permission is requested, so only the first result is checked. A denial or
        // another request code goes to super and the recorder views stay unset.
        if (requestCode == 10023 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initRecorderViews();
            // Done here because initViews skipped these calls while countView was still null.
            setRecordCount(0);
            setTime(0);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Keeps an existing recorder if there is one. The adapter starts with a null list, and the
     * method ends by requesting an upload token with no follow-up runnable.
     */
    private void initRecorderViews() {
        if (recorder == null) {
            recorder = new AudioRecorder(getApplicationContext());
        }
        recordImage = (ImageView) findViewById(R.id.iv_record);
        timeView = (TextView) findViewById(R.id.tv_time);
        reRecordView = (TextView) findViewById(R.id.tv_re_reocrd);
        finishView = (TextView) findViewById(R.id.tv_finish);
        messageView = (TextView) findViewById(R.id.tv_msg);
        countView = (TextView) findViewById(R.id.tv_count);
        finishButton = (TextView) findViewById(R.id.bt_finish);
        audioList = new ArrayList<>();
        finishButton.setOnClickListener(new FinishButtonListener(this));
        finishView.setOnClickListener(new FinishTextListener(this));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_records);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new ReadRecordAdapter(null);
        adapter.setRecordListener(this);
        recyclerView.setAdapter(adapter);
        reRecordView.setOnClickListener(new ReRecordListener(this));
        messageView.setVisibility(View.VISIBLE);
        recordImage.setImageResource(R.drawable.record_selector);
        recordImage.setOnClickListener(new RecordClickListener(this));
        requestUploadToken(null);
    }

    /**
     * Cancels the pending ON_RECORD_END, shows the re-record and finish controls, stops the
     * recorder and stores the elapsed ms in currentAudio.time. It needs a prior startRecording,
     * because currentAudio must be non-null.
     */
    final void stopRecording() {
        handler.removeMessages(ON_RECORD_END);
        reRecordView.setVisibility(View.VISIBLE);
        finishView.setVisibility(View.VISIBLE);
        recorder.stopRecord();
        currentAudio.time = (int) (System.currentTimeMillis() - startTime);
    }

    /**
     * Adds a new clip to audioList, starts recording to a fresh file, resets the time display and
     * schedules ON_RECORD_END after HANDLER_DELAY.
     */
    final void startRecording() {
        currentAudio = new ReadAudio();
        audioList.add(currentAudio);
        currentAudio.path = newAudioFilePath();
        recorder.startRecord(currentAudio.path);
        startTime = System.currentTimeMillis();
        setTime(0);
        handler.sendEmptyMessageDelayed(ON_RECORD_END, HANDLER_DELAY);
    }

    private String newAudioFilePath() {
        File dir = getFilesDir();
        // Names the file after the current time in ms with an .amr suffix in the app's private
        // files directory, so two clips started within the same millisecond would share a path.
        String path = System.currentTimeMillis() + ".amr";
        return new File(dir, path).getAbsolutePath();
    }

    @Override
    protected void initTitle() {
        // Reads taskDetailInfo, so initIntentData must already have run.
        findViewById(R.id.student_title_back_img).setOnClickListener(new BackClickListener2(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(taskDetailInfo.resource_name);
    }

    @Override
    protected void initIntentData() {
        Intent intent = getIntent();
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        taskDetail = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");
        if (taskDetail != null) {
            taskDetailInfo = taskDetail.task_detail_info;
        }
        // One player serves every clip; it is released in onDestroy.
        player = new MediaPlayer();
        player.setOnCompletionListener(new PlayCompletionListener(this));

        // read_count is parsed through Double, so both "3" and "3.0" give 3, and "3.7" is
        // truncated to 3.
        Map map = JsonUtils.fromJson(taskDetailInfo.resource_knowledge_desc, Map.class);
        name = map.get("name").toString();
        readCount = Double.valueOf(map.get("read_count").toString()).intValue();
    }

    /**
     * A first clip or a different path restarts playback from the beginning. The same clip only
     * pauses or resumes, following audio.playing. An IOException leaves the player unstarted and
     * the clip marked not playing.
     */
    @Override
    public void onAudioChanged(ReadAudio audio, ReadAudio oldAudio) {
        if (oldAudio == null || !TextUtils.equals(audio.path, oldAudio.path)) {
            try {
                // reset() returns the player to Idle, the only state in which setDataSource is
                // allowed.
                player.reset();
                player.setDataSource("file://" + audio.path);
                // Synchronous prepare, used for a local file path.
                player.prepare();
                player.start();
                handler.sendEmptyMessageDelayed(ON_PLAY_E, PLAY_HANDLER_DELAY);
            } catch (IOException e) {
                e.printStackTrace();
                audio.playing = false;
                adapter.notifyDataSetChanged();
            }
        } else {
            if (audio.playing) {
                player.start();
                handler.sendEmptyMessageDelayed(ON_PLAY_E, PLAY_HANDLER_DELAY);
            } else {
                player.pause();
                handler.removeMessages(ON_PLAY_E);
            }
        }
    }

    /**
     * Stops the player and cancels progress ticks when the changed clip was playing, ignoring any
     * exception from stop(). A non-clickable record image is turned back into an active record
     * button, and the count shown is the adapter's item count minus one.
     */
    @Override
    public void onRecordStateChanged(int position, ReadAudio audio) {
        if (audio.playing) {
            try {
                player.stop();
            } catch (Exception e) {
                // ignored.
            }
            handler.removeMessages(ON_PLAY_E);
        }
        // The record image's clickable flag doubles as the state that records whether recording is
        // currently allowed.
        if (!recordImage.isClickable()) {
            recordImage.setImageResource(R.drawable.record_selector);
            recordImage.setActivated(false);
            recordImage.setClickable(true);
            finishButton.setVisibility(View.INVISIBLE);
            messageView.setVisibility(View.VISIBLE);
        }
        setRecordCount(adapter.getItemCount() - 1);
    }

    @Override
    protected void onDestroy() {
        // Releases the player, interrupts pending uploads and drops every queued handler message
        // so that none reach the destroyed activity.
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        if (uploadExecutor != null) {
            uploadExecutor.shutdownNow();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null && resumePlayback) {
            try {
                // Resumes the shared player on return if it was playing at pause. If the player's
                // state rejects start(), it is reset so later calls begin from Idle.
                player.start();
            } catch (Exception e) {
                player.reset();
            }
        }
    }

    @Override
    protected void onPause() {
        // Remembers whether the player was playing before pausing it. If the player's current
        // state rejects isPlaying() or pause(), the player is reset to Idle.
        super.onPause();
        if (player != null) {
            try {
                resumePlayback = player.isPlaying();
                player.pause();
            } catch (Exception e) {
                player.reset();
            }
        }
    }

    /**
     * Requests an upload token with resource_type "img" on the io scheduler; UploadTokenSubscriber
     * receives the result on the main thread together with the runnable, which may be null.
     */
    private void requestUploadToken(final Runnable tokenGrabbedRunnable) {
        StuGetQiniuTokenInput input = new StuGetQiniuTokenInput();
        input.resource_type = "img";
        ApiClient.getInstance()
                .getQiniuToken(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UploadTokenSubscriber(this, tokenGrabbedRunnable));
    }

    /**
     * Static, so it holds no reference to the activity and talks to it only through the handler;
     * run() executes on a pool thread.
     */
    static class UploadTask implements Runnable {

        ReadAudio audio;
        private Handler handler;
        private String uploadKey;

        public UploadTask(ReadAudio audio, String uploadKey, Handler handler) {
            this.audio = audio;
            this.uploadKey = uploadKey;
            this.handler = handler;
        }

        @Override
        public void run() {
            String file = audio.path;
            // A clip without a file path is skipped, and no message is sent for it.
            if (file == null) {
                return;
            }
            UploadManager manager = new UploadManager();
            UploadCompleteCallback callback = new UploadCompleteCallback(this);
            // In the Qiniu put(filePath, key, token, handler, options) call, the key is null and
            // uploadKey fills the token position.
            manager.put(file, null, uploadKey, callback, null);
        }

        final void onUploadSuccess() {
            handler.sendEmptyMessage(ON_UPLOAD_S);
        }

        final void onUploadFailure() {
            handler.sendEmptyMessage(ON_UPLOAD_F);
        }
    }
}
