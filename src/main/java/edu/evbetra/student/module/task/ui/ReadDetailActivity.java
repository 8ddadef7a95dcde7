/*
 * Plays back a submitted reading task's recordings from their uploaded urls, in a read-only
 * RecordAdapter list, alongside the task's name, target count, description and suggested time. One
 * MediaPlayer serves every row and prepares each clip asynchronously. preparingItem,
 * activityPaused and resumePlayback coordinate taps made during preparation with pauses of the
 * screen, so a clip starts only if it is still selected and the screen is in front. A main-looper
 * Handler polls progress every 10 ms while a clip plays.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.ReadAudio;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.module.task.ui.adapter.RecordAdapter;
import edu.evbetra.student.utils.JsonUtils;

import java.io.IOException;
import java.util.Map;

public class ReadDetailActivity extends BaseActivity implements RecordAdapter.RecordListener {
    private static final int MSG_UPDATE_PLAY_PROGRESS = 214;
    private TaskInfo taskInfo;
    private TaskDetailInfoOutput taskDetailOutput;
    private TaskDetailInfoOutput.TaskDetailInfo taskDetail;
    private RecordAdapter adapter;
    private MediaPlayer player;
    /**
     * True between onPause and onResume; onPrepared checks it so that a clip which becomes ready
     * in the background is not started.
     */
    private boolean activityPaused;
    /**
     * Tells onResume to start the player: set when the player was playing at pause, or when a clip
     * finished preparing while paused.
     */
    private boolean resumePlayback;
    /**
     * The row whose prepareAsync is in flight; onPrepared or onPlayFailed clears it, and while it
     * is set, taps on the same clip only flip its playing flag.
     */
    private ReadAudio preparingItem;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PLAY_PROGRESS:
                    if (adapter != null) {
                        adapter.updateProgress(player.getCurrentPosition(), player.getDuration());
                    }
                    sendEmptyMessageDelayed(MSG_UPDATE_PLAY_PROGRESS, 10);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read_detail;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTxt = (TextView) findViewById(R.id.student_title_content);
        titleTxt.setText(R.string.homework_detail);

    }

    @Override
    protected void loadData() {
        // name and read_count are shown as they parse; a missing key gives null, and calling
        // toString on it throws.
        Map map = JsonUtils.fromJson(taskDetail.resource_knowledge_desc,Map.class);
        ((TextView) findViewById(R.id.tv_homework_name)).setText(taskDetail.resource_name);
        ((TextView) findViewById(R.id.tv_ky)).setText(map.get("name").toString());
        ((TextView) findViewById(R.id.tv_count)).setText(map.get("read_count").toString());
        ((TextView) findViewById(R.id.tv_desc)).setText(taskDetail.description);
        ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.time_minute, taskDetail.suggestspendtime));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_records);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Only the first inner list of voice_list is shown.
        adapter = new RecordAdapter(taskDetailOutput.result.voice_list.get(0));
        adapter.setListener(ReadDetailActivity.this);
        // Rows cannot be deleted, which is why onDelete is empty.
        adapter.setDeletable(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
        taskDetailOutput = (TaskDetailInfoOutput) intent.getSerializableExtra("subject");
        // The subject extra must be present; without it this line throws.
        taskDetail = taskDetailOutput.task_detail_info;
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                adapter.finishSelected();
                handler.removeMessages(MSG_UPDATE_PLAY_PROGRESS);
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                ReadAudio prepared = preparingItem;
                preparingItem = null;
                // A tap while preparing only flipped playing; it takes effect here.
                if (prepared == null || !prepared.playing) {
                    return;
                }
                if (activityPaused) {
                    resumePlayback = true;
                    return;
                }
                mediaPlayer.start();
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_PROGRESS, 10);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled, so the completion listener is not
                // called for it; onPlayFailed does that cleanup itself.
                onPlayFailed();
                return true;
            }
        });
    }

    /**
     * Clears the pending preparation, stops the poll, deselects the row and reports the failure.
     */
    private void onPlayFailed() {
        preparingItem = null;
        handler.removeMessages(MSG_UPDATE_PLAY_PROGRESS);
        adapter.finishSelected();
        ToastUtils.showToast(getApplicationContext(), R.string.unknown_exception);
    }

    @Override
    public void onDelete(int index, ReadAudio item) {

    }

    @Override
    public void onPlay(ReadAudio item, ReadAudio previous) {
        // Clips are told apart by url here, since they play from the server; a new clip is
        // prepared with prepareAsync and started later by onPrepared.
        if (previous == null || !TextUtils.equals(item.url, previous.url)) {
            try {
                player.reset();
                // Old ticks would ask the preparing player for its duration, which fails this clip.
                handler.removeMessages(MSG_UPDATE_PLAY_PROGRESS);
                player.setDataSource(item.url);
                preparingItem = item;
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // The adapter still selects the previous clip, so unmark this one here.
                item.playing = false;
                adapter.notifyDataSetChanged();
                ToastUtils.showToast(getApplicationContext(), R.string.unknown_exception);
            }
        } else {
            if (preparingItem != null) {
                // start or pause while preparing fails the clip; onPrepared follows item.playing.
                return;
            }
            if (item.playing) {
                player.start();
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_PROGRESS, 10);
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
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    protected void onPause() {
        super.onPause();
        activityPaused = true;
        if(player!=null){
            try {
                // Records whether it was playing, so onResume restarts only what this pause
                // stopped. During preparation isPlaying is false, and onPrepared sets the flag
                // instead.
                resumePlayback = player.isPlaying();
                if (resumePlayback) {
                    player.pause();
                    handler.removeMessages(MSG_UPDATE_PLAY_PROGRESS);
                }
            } catch (Exception e) {
                player.reset();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        activityPaused = false;
        // Example: paused mid-clip, resumePlayback is true and the clip continues where it
        // stopped; otherwise nothing starts.
        if(player!=null && resumePlayback){
            resumePlayback = false;
            try {
                player.start();
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_PROGRESS, 10);
            } catch (Exception e) {
                player.reset();
            }
        }
    }
}
