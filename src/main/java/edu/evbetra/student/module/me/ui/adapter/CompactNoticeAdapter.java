package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.DateTime;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.api.response.TpNoticeInfo;
import edu.evbetra.student.utils.AppUtils;

import java.util.Collection;

/**
 * Compact notice rows: the notice text takes the name slot, followed by date-time, an unread dot
 * and an arrow.
 */
public class CompactNoticeAdapter extends BaseRecyclerAdapter<TpNoticeInfo.TpNoticeItem.NoticesBean, CompactNoticeAdapter.CompactNoticeViewHolder> {

	public CompactNoticeAdapter(Collection items) {
		super(items);
	}

	public static class CompactNoticeViewHolder extends RecyclerView.ViewHolder {
		public SimpleDraweeView icon;
		public TextView name;
		public TextView time;
		public ImageView redDot;
		public ImageView arrow;

		public CompactNoticeViewHolder(View root) {
			super(root);
			icon = (SimpleDraweeView) root.findViewById(R.id.sdv_icon);
			name = (TextView) root.findViewById(R.id.tv_name);
			redDot = (ImageView) root.findViewById(R.id.red_dot);
			time = (TextView) root.findViewById(R.id.tv_time);
			arrow = (ImageView) root.findViewById(R.id.iv_arrow);
		}
	}

	public interface CompactNoticeClickListener{
		void onItemClick(int position, TpNoticeInfo.TpNoticeItem.NoticesBean item);
	}
	private CompactNoticeClickListener listener;

	public void setListener(CompactNoticeClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_notice2;
	}

	protected CompactNoticeViewHolder newViewHolder(View root) {
		return new CompactNoticeViewHolder(root);
	}

	public void bindNotice(CompactNoticeViewHolder holder, final int position){
		final TpNoticeInfo.TpNoticeItem.NoticesBean item = items.get(position);
		Context context = holder.itemView.getContext();
		if(!TextUtils.isEmpty(item.avatar_url))
			holder.icon.setImageURI(item.avatar_url);

		// The name view shows the notice text, not the creator's name.
		holder.name.setText(item.getText());
		DateTime dateTime = AppUtils.parseDateTimeWithMillis(item.createtime);
		// publish_time_new receives month, day, hour and minute, in that order.
		String publishTime = context.getString(R.string.publish_time_new, dateTime.month, dateTime.day, dateTime.hour, dateTime.minute);
		holder.time.setText(publishTime);
		holder.redDot.setVisibility(item.notified ? View.GONE : View.VISIBLE);
		// The arrow is hidden only when rel_type is 2 and rel_id is 0; any other combination shows
		// it.
		holder.arrow.setVisibility(item.rel_type == 2 && item.rel_id == 0 ? View.GONE : View.VISIBLE);

		// Position and item are captured at bind time, but the listener itself is read when the
		// tap happens.
		holder.itemView.setOnClickListener(view->{
			if(listener != null){
				listener.onItemClick(position, item);
			}
		});
	}

	@Override
	protected CompactNoticeViewHolder createViewHolder(View itemView) {
		return newViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(CompactNoticeViewHolder holder, int position) {
		bindNotice(holder, position);
	}
}
