/*
 * Shows each VideoInfo as a single-line text cell with a rounded border, where the text and the
 * border share one color chosen by the video's selected flag. The selected state lives on the
 * VideoInfo objects themselves, so setSelectedPosition changes the caller's items and then
 * redraws.
 */
package edu.evbetra.library.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import edu.evbetra.library.model.VideoInfo;

import java.util.List;

/**
 * Grid of the videos of a lesson; the selected video is shown in green.
 */
public class VideoListAdapter extends BaseAdapter {
    private static final int SELECTED_COLOR = Color.parseColor("#41d3bd");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    /**
     * Held by reference, so changes the caller makes to this list show after the next
     * notifyDataSetChanged.
     */
    private final List<VideoInfo> videos;

    public VideoListAdapter(List<VideoInfo> videos) {
        this.videos = videos;
    }

    /**
     * Marks the video at position as the only selected one.
     */
    public void setSelectedPosition(int position) {
        // A position outside the list clears every flag, e.g. -1 leaves no video selected.
        for (int i = 0; i < videos.size(); i++) {
            videos.get(i).selected = i == position;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public VideoInfo getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are TextViews made below, so only the fixed styling is set on creation
        // and the text and colors are set on every bind.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            float density = parent.getResources().getDisplayMetrics().density;
            int padding = (int) (8 * density);
            textView = new TextView(parent.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, padding, padding, padding);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        VideoInfo video = videos.get(position);
        // Videos without a title are numbered.
        textView.setText(TextUtils.isEmpty(video.title) ? String.valueOf(position + 1) : video.title);
        int color = video.selected ? SELECTED_COLOR : NORMAL_COLOR;
        textView.setTextColor(color);
        // A fresh border is built on each bind, with a 4 dp corner and a 1 dp stroke in the text
        // color; e.g. at density 2.5 the stroke is (int) 2.5 = 2 px.
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(4 * parent.getResources().getDisplayMetrics().density);
        border.setStroke((int) parent.getResources().getDisplayMetrics().density, color);
        textView.setBackground(border);
        return textView;
    }
}
