/*
 * Shows a numbered strip of videos where exactly one entry is marked selected. The constructor
 * selects the first item to match selectedPosition's starting value of 0. A click clears the old
 * selection, sets the new one, rebinds both rows, notifies the listener and then records the new
 * index.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;

import java.util.Collection;

public class VideoOrderAdapter extends BaseRecyclerAdapter<VideoInfo, VideoOrderAdapter.VideoViewHolder> {

	private VideoSelectListener listener;
	/**
	 * Index of the item whose selected flag is true; it must stay in step with the items' flags,
	 * or a click will clear the wrong entry.
	 */
	private int selectedPosition = 0;

	public VideoOrderAdapter(Collection items) {
		super(items);
		// An empty collection marks nothing while selectedPosition stays 0; items must be non-null
		// because size() is called on it.
		if(items.size() > 0){
			this.items.get(0).selected = true;
		}
	}

	public static class VideoViewHolder extends RecyclerView.ViewHolder {
		public TextView orderText;
		public View videoIcon;

		public VideoViewHolder(View root) {
			super(root);
			orderText = (TextView)root.findViewById(R.id.tv_order);
			videoIcon = root.findViewById(R.id.icon_video);
		}
	}

	public interface VideoSelectListener{
		void onVideoSelected(int position, VideoInfo item);
	}

	public void setListener(VideoSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_number_order_video;
	}

	protected VideoViewHolder newViewHolder(View root) {
		return new VideoViewHolder(root);
	}

	public void bindVideo(VideoViewHolder holder, final int position){
		// Labels are 1-based, so position 0 shows "1".
		holder.orderText.setText((position + 1) +"");
		holder.videoIcon.setActivated(items.get(position).selected);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the already selected row clears and then sets the same flag, leaving it
				// selected, and both notifications target that one row.
				items.get(selectedPosition).selected = false;
				VideoInfo info = items.get(position);
				info.selected = true;
				notifyItemChanged(selectedPosition);
				notifyItemChanged(position);
				if(listener != null){
					listener.onVideoSelected(position, info);
				}
				// Updated last, so the listener still runs while selectedPosition holds the
				// previous index.
				selectedPosition = position;
			}
		});
	}

	@Override
	protected VideoViewHolder createViewHolder(View itemView) {
		return newViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(VideoViewHolder holder, int position) {
		bindVideo(holder, position);
	}
}
