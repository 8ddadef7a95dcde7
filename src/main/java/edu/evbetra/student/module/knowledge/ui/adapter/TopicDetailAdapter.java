/*
 * Lists VideoCount items as rows that show the title, a formatted watch count and one shared cover
 * image, and passes row clicks to an optional listener. The cover drawable is resolved once in the
 * constructor from the subject id, so every row of one adapter shows the same image.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.VideoCount;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;

import java.util.Collection;

public class TopicDetailAdapter extends BaseRecyclerAdapter<VideoCount, TopicDetailAdapter.TopicDetailViewHolder> {

    private TopicDetailClickListener listener;
    @DrawableRes
    private final int backgroundRes;

    public static class TopicDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView watchCountView;
        public ImageView backgroundView;

        public TopicDetailViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            watchCountView = itemView.findViewById(R.id.tv_watch_count);
            backgroundView = itemView.findViewById(R.id.iv_bkg);
        }
    }

    public TopicDetailAdapter(Collection<VideoCount> items, long subjectId) {
        super(items);
        backgroundRes = SubjectManager.getInstance().getCoverResId(subjectId, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_topic_detail;
    }

    @Override
    protected TopicDetailViewHolder createViewHolder(View view) {
        return new TopicDetailViewHolder(view);
    }

    public void setListener(TopicDetailClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TopicDetailViewHolder holder, final int position) {
        final VideoCount video = items.get(position);
        holder.nameView.setText(video.title);

        // The string is resolved on each bind through the row's own context, with the watch count
        // filling the placeholder of the watch_count_format resource.
        String countDesc = holder.itemView.getContext()
                .getString(R.string.watch_count_format, video.getWatchCount());
        holder.watchCountView.setText(countDesc);

        holder.backgroundView.setImageResource(backgroundRes);

        // The listener is read at click time, so a listener set after binding still receives
        // clicks. The position and video are the values captured when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks are ignored.
                if (listener != null) {
                    listener.onItemClick(position, video);
                }
            }
        });
    }

    public interface TopicDetailClickListener {
        void onItemClick(int position, VideoCount video);
    }
}
