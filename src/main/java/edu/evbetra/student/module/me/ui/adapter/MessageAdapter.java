/*
 * Lists notices, each row showing an avatar, a sender and text line, a month and day, and an
 * unread dot. bindNotice fills the row and attaches a click handler. The handler calls the
 * registered MessageClickListener, marks the item clicked and rebinds the row, which then shows
 * the time in the lighter colour. With no listener set, clicks do nothing and the clicked flag
 * stays unchanged.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class MessageAdapter extends BaseRecyclerAdapter<TpNoticeInfo.TpNoticeItem.NoticesBean, MessageAdapter.MessageViewHolder> {

	private MessageClickListener listener;
	/**
	 * Resource URI for the bundled default avatar, used when a notice has no avatar URL.
	 */
	final String placeholderUri = "res:/"+ R.drawable.default_avatars;
	public MessageAdapter(Collection items) {
		super(items);
	}

	public static class MessageViewHolder extends RecyclerView.ViewHolder {
		public SimpleDraweeView icon;
		public LinearLayout container;
		public TextView content;
		public TextView time;
		public ImageView redDot;

		public MessageViewHolder(View root) {
			super(root);
			icon = (SimpleDraweeView) root.findViewById(R.id.sdv_icon);
			container = (LinearLayout) root.findViewById(R.id.ll_container);
			content = (TextView) root.findViewById(R.id.tv_content);
			time = (TextView) root.findViewById(R.id.tv_time);
			redDot = (ImageView) root.findViewById(R.id.red_dot);
		}
	}

	public interface MessageClickListener{
		void onItemClick(int position, TpNoticeInfo.TpNoticeItem.NoticesBean item);
	}

	public void setListener(MessageClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_message;
	}

	protected MessageViewHolder newViewHolder(View root) {
		return new MessageViewHolder(root);
	}

	public void bindNotice(MessageViewHolder holder, final int position){
		Context context = holder.itemView.getContext();
		final TpNoticeInfo.TpNoticeItem.NoticesBean item = items.get(position);
		// An empty or null avatar_url falls back to the placeholder, so a recycled holder never
		// keeps another sender's picture.
		if(!TextUtils.isEmpty(item.avatar_url))
			holder.icon.setImageURI(item.avatar_url);
		else
			holder.icon.setImageURI(placeholderUri);
		String text = item.getText();
		String name = item.createrrealname;
		// The sender's real name and the notice text are merged through the message_format
		// resource before AppUtils.setFormulaText renders them.
		AppUtils.setFormulaText(holder.content, context.getString(R.string.message_format, name, text));

		DateTime dateTime = AppUtils.parseDateTimeWithMillis(item.createtime);
		String publishTime = context.getString(R.string.notice_date_format, dateTime.month, dateTime.day);
		holder.time.setText(publishTime);
		// Clicked notices get the lighter grey #CCCCCC, and unclicked ones #999999.
		holder.time.setTextColor(item.clicked ? Color.parseColor("#CCCCCC") : Color.parseColor("#999999"));

		// The dot depends only on notified, not on clicked, so clicking a row leaves the dot as it
		// was.
		holder.redDot.setVisibility(item.notified ? View.GONE : View.VISIBLE);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					// position is the value captured when the row was bound, and the listener is
					// called before the item is marked clicked.
					listener.onItemClick(position, item);
					item.clicked = true;
					// Rebinding this one row reapplies the time colour from the now-set clicked
					// flag.
					notifyItemChanged(position);
				}
			}
		});
	}

	@Override
	protected MessageViewHolder createViewHolder(View itemView) {
		return newViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MessageViewHolder holder, int position) {
		bindNotice(holder, position);
	}
}
