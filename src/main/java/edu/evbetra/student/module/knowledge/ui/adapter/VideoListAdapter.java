/*
 * Numbered list of VideoInfo titles that records which row was tapped last and passes that video
 * to a callback. The tapped index is kept in selectedPosition so that callers can ask for its
 * position or URL later.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.utils.function.Callback;

import java.util.Collection;

public class VideoListAdapter extends BaseRecyclerAdapter<VideoInfo, VideoListAdapter.VideoViewHolder> {
    private final Callback<VideoInfo> listener;
    /**
     * -1 means nothing has been tapped yet.
     */
    private int selectedPosition = -1;

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView indexView;
        public TextView nameView;
        public ImageView imageView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.tv_index);
            nameView = itemView.findViewById(R.id.tv_name);
            imageView = itemView.findViewById(R.id.iv_image);
        }
    }

    public VideoListAdapter(Collection<VideoInfo> items, Callback<VideoInfo> listener) {
        super(items);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_video_list_3;
    }

    @Override
    protected VideoViewHolder createViewHolder(View view) {
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        holder.itemView.getContext().getApplicationContext();
        final VideoInfo video = items.get(position);
        // Rows are numbered from 1 with a trailing dot, so position 2 shows "3.".
        holder.indexView.setText((position + 1) + ".");
        holder.nameView.setText(video.title);

        holder.itemView.setOnClickListener(view -> {
            // Set before the callback runs, so the callback can already read getSelectedPosition
            // or getSelectedUrl. Tapping does not rebind any rows.
            selectedPosition = position;
            if (listener != null) {
                listener.accept(video);
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public String getSelectedUrl() {
        // Guards against no selection (-1) and against an index left over after the list shrank.
        // For example, a selection of 5 with 3 items returns "".
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            return items.get(selectedPosition).url;
        }
        return "";
    }
}
