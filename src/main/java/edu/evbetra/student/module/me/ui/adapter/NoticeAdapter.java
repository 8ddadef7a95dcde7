package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.DateTime;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.api.response.TpNoticeInfo;
import edu.evbetra.student.utils.AppUtils;

import java.util.Collection;
import java.util.List;

/**
 * Full notice rows with creator name, subject, a media hint and an unread dot. Taps only reach the
 * listener; no item state changes here.
 */
public class NoticeAdapter extends BaseRecyclerAdapter<TpNoticeInfo.TpNoticeItem.NoticesBean, NoticeAdapter.NoticeViewHolder> {

	public NoticeAdapter(Collection items) {
		super(items);
	}

	public static class NoticeViewHolder extends RecyclerView.ViewHolder {
		public SimpleDraweeView icon;
		public LinearLayout container;
		public LinearLayout partOne;
		public TextView name;
		public TextView subject;
		public TextView message;
		public TextView time;
		public ImageView redDot;
		public NoticeViewHolder(View root) {
			super(root);
			icon = (SimpleDraweeView) root.findViewById(R.id.sdv_icon);
			container = (LinearLayout) root.findViewById(R.id.ll_container);
			partOne = (LinearLayout) root.findViewById(R.id.ll_part1);
			name = (TextView) root.findViewById(R.id.tv_name);
			subject = (TextView) root.findViewById(R.id.tv_subject);
			redDot = (ImageView) root.findViewById(R.id.red_dot);
			time = (TextView) root.findViewById(R.id.tv_time);
			message = (TextView) root.findViewById(R.id.tv_msg);
		}
	}

	public interface NoticeClickListener{
		void onItemClick(int position, TpNoticeInfo.TpNoticeItem.NoticesBean item);
	}
	private NoticeClickListener listener;

	public void setListener(NoticeClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_notice;
	}

	protected NoticeViewHolder newViewHolder(View root) {
		return new NoticeViewHolder(root);
	}

	public void bindNotice(NoticeViewHolder holder, final int position){
		Context context = holder.itemView.getContext();
		final TpNoticeInfo.TpNoticeItem.NoticesBean item = items.get(position);
		if(!TextUtils.isEmpty(item.avatar_url))
			holder.icon.setImageURI(item.avatar_url);

		List<TpNoticeInfo.ContentBean.VoiceBean> voices = item.getVoices();
		List<String> images = item.getImages();
		boolean hasVoice = !AppUtils.isEmpty(voices);
		boolean hasImage = !AppUtils.isEmpty(images);

		// The hint row appears only when voices or images exist. INVISIBLE rather than GONE keeps
		// its space in the layout.
		if(hasVoice || hasImage){
			holder.message.setVisibility(View.VISIBLE);
			// The empty string is never shown: with at least one flag true, one of the three
			// branches below always assigns a hint.
			String hint = "";
			if(hasVoice && hasImage)
				hint = context.getString(R.string.teacher_publish_picture_voice);
			else if(hasImage)
				hint = context.getString(R.string.teacher_publish_picture);
			else if(hasVoice)
				hint = context.getString(R.string.teacher_publish_voice);
			holder.message.setText(hint);
		}
		else
			holder.message.setVisibility(View.INVISIBLE);

		holder.name.setText(item.createrrealname);
		holder.subject.setText(item.subject_name);
		DateTime dateTime = AppUtils.parseDateTimeWithMillis(item.createtime);
		// Only month and day are passed, so the format resource must take exactly those two
		// arguments in that order.
		String publishTime = context.getString(R.string.notice_date_format, dateTime.month, dateTime.day);
		holder.time.setText(publishTime);

		holder.redDot.setVisibility(item.notified ? View.GONE : View.VISIBLE);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at tap time, so a listener set after binding still
				// receives taps.
				if(listener != null)
					listener.onItemClick(position, item);
			}
		});
	}

	@Override
	protected NoticeViewHolder createViewHolder(View itemView) {
		return newViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(NoticeViewHolder holder, int position) {
		bindNotice(holder, position);
	}
}
