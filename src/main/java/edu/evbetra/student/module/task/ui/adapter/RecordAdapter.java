/*
 * Lists recorded audio clips, each with a play button, a progress bar, the duration and an
 * optional delete button. selectedPosition marks the clip played last. Playback itself is left to
 * the RecordListener, which is told which clip starts and which clip was selected before it.
 * Progress comes back through updateProgress and finishSelected. Deleting a row keeps
 * selectedPosition on the same clip.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.ReadAudio;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.utils.HomeworkUtils;

import java.util.Collection;

public class RecordAdapter extends BaseRecyclerAdapter<ReadAudio, RecyclerView.ViewHolder> {

    public interface RecordListener {
        void onPlay(ReadAudio item, ReadAudio prev);

        void onDelete(int position, ReadAudio item);
    }

    public RecordAdapter(Collection collection) {
        super(collection);
    }

    /**
     * Index of the clip played last, or -1 for none. updateProgress and finishSelected act only on
     * this clip.
     */
    int selectedPosition = -1;

    boolean deletable = true;

    /**
     * Does nothing when no clip is selected. process and time are stored on the clip, so the next
     * bind shows them on the seek bar.
     */
    public void updateProgress(int process, int time) {
        if (selectedPosition != -1) {
            ReadAudio data = items.get(selectedPosition);
            data.process = process;
            data.time = time;
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_record;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return createHolder(view);
    }


    protected RecordViewHolder createHolder(View itemView) {
        return new RecordViewHolder(itemView);
    }

    public void addAudio(ReadAudio audio) {
        items.add(audio);
        notifyDataSetChanged();
    }

    private RecordListener listener;

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecordViewHolder) holder, position);
    }

    public void bindHolder(RecordViewHolder holder, int position) {
        ReadAudio audio = items.get(position);
        holder.timeText.setText(HomeworkUtils.formatDuration(audio.time));
        // The seek bar runs from 0 to the clip's time, so process is measured in the same unit.
        holder.seekBar.setMax(audio.time);
        holder.seekBar.setProgress(audio.process);
        if (deletable) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before the item is removed, using the index it had.
                    // Deleting the selected row clears the selection. A selection after the
                    // deleted row moves down by one; for example, with clip 3 selected, deleting
                    // row 1 gives 2.
                    if (position == selectedPosition) {
                        selectedPosition = -1;
                    }
                    if (listener != null) {
                        listener.onDelete(position, audio);
                    }
                    if (position < selectedPosition) {
                        --selectedPosition;
                    }
                    items.remove(position);
                    RecordAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.playButton.setActivated(audio.playing);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected clip toggles its playing flag. Tapping another clip starts
                // it and stops the previously selected one.
                if (selectedPosition == position) {
                    items.get(position).playing = !audio.playing;
                    notifyItemChanged(position);
                } else {
                    items.get(position).playing = true;
                    if (selectedPosition != -1) {
                        items.get(selectedPosition).playing = false;
                    }
                    notifyItemChanged(position);
                    notifyItemChanged(selectedPosition);
                }
                if (listener != null) {
                    ReadAudio current = items.get(position);
                    // prev is read before selectedPosition moves, so it is the clip selected
                    // earlier, or the same clip when that clip was tapped again.
                    ReadAudio prev = null;
                    if (selectedPosition != -1) {
                        prev = items.get(selectedPosition);
                    }
                    listener.onPlay(current, prev);
                }
                selectedPosition = position;
            }
        });
    }

    /**
     * Takes effect for rows bound after this call.
     */
    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public static class RecordViewHolder extends RecyclerView.ViewHolder {
        private ImageView playButton;
        private SeekBar seekBar;
        private TextView timeText;
        private ImageView deleteButton;

        public RecordViewHolder(View itemView) {
            super(itemView);
            playButton = (ImageView) itemView.findViewById(R.id.iv_play);
            seekBar = (SeekBar) itemView.findViewById(R.id.id_sb_bar);
            timeText = (TextView) itemView.findViewById(R.id.time);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);

        }

    }

    /**
     * Stops the selected item and moves its progress to the end.
     */
    public void finishSelected() {
        // Nothing changes when no clip is selected, and the selection itself is kept.
        if (selectedPosition != -1) {
            ReadAudio data = items.get(selectedPosition);
            data.process = data.time;
            data.playing = false;
            notifyItemChanged(selectedPosition);
        }
    }
}
