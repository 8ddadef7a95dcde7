/*
 * Shows a submitted reading task read-only and streams its recorded clips by url. initIntentData
 * reads the extras and sets up one MediaPlayer with prepared, error and completion listeners.
 * initViews fills the texts and lists the first voice_list group in a non-editable adapter.
 * Tapping a new clip resets the player and calls prepareAsync, with preparingAudio marking the
 * preparation in flight; onPrepared starts playback only if the clip is still wanted and the
 * screen is not paused. paused and wasPlaying carry playback across onPause and onResume, and
 * message 214 is the progress tick handled by DetailHandler.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.adapter.ReadRecordAdapter;
import edu.evbetra.student.model.ReadAudio;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.output.TaskDetailInfoOutput;
import edu.evbetra.student.util.JsonUtils;

import java.io.IOException;
import java.util.Map;

public class ReadDetailActivity extends BaseActivity2 implements ReadRecordAdapter.RecordListener {

    private TaskInfo taskInfo;
    private TaskDetailInfoOutput taskDetail;
    private TaskDetailInfoOutput.TaskDetailInfo taskDetailInfo;
    Handler handler = new DetailHandler(this, Looper.getMainLooper());
    ReadRecordAdapter adapter;
    MediaPlayer player;
    /**
     * Set in onPause from isPlaying(), or by onPrepared when preparation finishes while paused;
     * onResume restarts playback when it is true.
     */
    private boolean wasPlaying;
    /**
     * True from onPause until the next onResume.
     */
    private boolean paused;
    /**
     * The clip whose prepareAsync is still running; onPrepared and onError clear it, and while it
     * is set, taps on the same clip do nothing beyond the adapter's own state change.
     */
    private ReadAudio preparingAudio;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_detail;
    }

    @Override
    protected void initViews() {
        // Values are shown with toString() as parsed, without the int conversion ReadActivity
        // applies to read_count.
        Map map = JsonUtils.fromJson(taskDetailInfo.resource_knowledge_desc, Map.class);
        ((TextView) findViewById(R.id.tv_homework_name)).setText(taskDetailInfo.resource_name);
        ((TextView) findViewById(R.id.tv_ky)).setText(map.get("name").toString());
        ((TextView) findViewById(R.id.tv_count)).setText(map.get("read_count").toString());
        ((TextView) findViewById(R.id.tv_desc)).setText(taskDetailInfo.description);
        ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.time_minute,
                taskDetailInfo.suggestspendtime));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_records);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Only the first group is shown, matching the single inner array that
        // ReadActivity.buildSubmitInput writes.
        adapter = new ReadRecordAdapter(taskDetail.result.voice_list.get(0));
        adapter.setRecordListener(this);
        adapter.setEditable(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initTitle() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new DetailBackListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.homework_detail);
    }

    @Override
    protected void initIntentData() {
        Intent intent = getIntent();
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        taskDetail = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");
        // Unlike ReadActivity, this method has no null check, so the "subject" extra must be
        // present.
        taskDetailInfo = taskDetail.task_detail_info;
        player = new MediaPlayer();
        player.setOnCompletionListener(new DetailCompletionListener(this));
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ReadAudio prepared = preparingAudio;
                preparingAudio = null;
                // A tap while preparing only flipped playing; it takes effect here or on resume.
                if (prepared != null && prepared.playing) {
                    if (paused) {
                        wasPlaying = true;
                    } else {
                        mp.start();
                        // Starts the progress tick 10 ms after playback starts.
                        handler.sendEmptyMessageDelayed(214, 10);
                    }
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                preparingAudio = null;
                // false lets the completion listener unmark the clip.
                return false;
            }
        });
    }

    @Override
    public void onAudioChanged(ReadAudio audio, ReadAudio oldAudio) {
        // Clips here are remote, so they are compared by url rather than by local path.
        if (oldAudio == null ||  !TextUtils.equals(audio.url, oldAudio.url)) {
            try {
                player.reset();
                // 214 is the same code as ON_PLAY_E in ReadActivity. Old ticks would ask the
                // preparing player for its duration, which fails this clip.
                handler.removeMessages(214);
                player.setDataSource(audio.url);
                preparingAudio = audio;
                // Streaming is prepared off the main thread; onPrepared starts the clip.
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                audio.playing = false;
                adapter.notifyDataSetChanged();
            }
        } else {
            // Returning here leaves the decision to onPrepared, which reads audio.playing once
            // preparation ends.
            if (preparingAudio != null) {
                // start or pause while preparing fails the clip; onPrepared follows audio.playing.
                return;
            }
            if (audio.playing) {
                player.start();
                handler.sendEmptyMessageDelayed(214, 10);
            } else {
                player.pause();
                handler.removeMessages(214);
            }
        }
    }

    @Override
    public void onRecordStateChanged(int position, ReadAudio audio) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears paused first so that a later onPrepared starts playback directly, then restarts the
     * player if it was playing at pause; a start() the player's state rejects resets it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (player != null && wasPlaying) {
            try {
                player.start();
                handler.sendEmptyMessageDelayed(214, 10);
            } catch (Exception e) {
                player.reset();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the player check, so a preparation that finishes after this point records
        // wasPlaying instead of starting.
        paused = true;
        if (player != null) {
            try {
                wasPlaying = player.isPlaying();
                if (wasPlaying) {
                    player.pause();
                }
            } catch (Exception e) {
                player.reset();
            }
            // Ticks are cancelled even when nothing was playing.
            handler.removeMessages(214);
        }
    }
}
