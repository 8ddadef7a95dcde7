/*
 * Lays out voice clips as rows showing the duration in whole seconds and a bar whose width grows
 * with the clip's length. bindVoice sizes the bar from the screen's shorter side multiplied by
 * AppUtils.calcWeight of the duration. When a VoiceClickListener is set, it receives the position,
 * the row view and the item during binding.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.api.response.TpNoticeInfo;
import edu.evbetra.student.utils.AppUtils;

import java.util.Collection;

public class VoiceNoticeAdapter extends BaseRecyclerAdapter<TpNoticeInfo.ContentBean.VoiceBean, VoiceNoticeAdapter.VoiceViewHolder> {

	public VoiceNoticeAdapter(Collection items) {
		super(items);
	}

	public static class VoiceViewHolder extends RecyclerView.ViewHolder {
		public ImageView soundBar;
		public ImageView voiceAnimation;
		public TextView time;
		public VoiceViewHolder(View root) {
			super(root);
			soundBar = (ImageView) root.findViewById(R.id.iv_sound_bar);
			voiceAnimation = (ImageView) root.findViewById(R.id.iv_voice_ani);
			time = (TextView) root.findViewById(R.id.tv_time);
		}
	}

	public interface VoiceClickListener{
		void onVoiceClick(int position, View animationView, TpNoticeInfo.ContentBean.VoiceBean voice);
	}
	private VoiceClickListener listener;

	public void setListener(VoiceClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_notice_voice;
	}

	protected VoiceViewHolder newViewHolder(View root) {
		return new VoiceViewHolder(root);
	}

	public void bindVoice(VoiceViewHolder holder, final int position){
		final TpNoticeInfo.ContentBean.VoiceBean item = items.get(position);

		// The cast drops the fraction, so a duration of 3.7 shows as 3".
		holder.time.setText(String.format("%d\"", (int)item.duration));

		ViewGroup.LayoutParams params = holder.soundBar.getLayoutParams();
		// The width in pixels is the product cut to int; with a shorter side of 1080 and a weight
		// of 0.5 the bar becomes 540 wide.
		params.width = (int) (AppUtils.getScreenMinSide() * AppUtils.calcWeight(item.duration));
		// Setting the params again is what makes the view apply the changed width.
		holder.soundBar.setLayoutParams(params);

		// the listener is handed each bound item view
		if(listener != null){
			listener.onVoiceClick(position, holder.itemView, item);
		}
	}

	@Override
	protected VoiceViewHolder createViewHolder(View itemView) {
		return newViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(VoiceViewHolder holder, int position) {
		bindVoice(holder, position);
	}
}
