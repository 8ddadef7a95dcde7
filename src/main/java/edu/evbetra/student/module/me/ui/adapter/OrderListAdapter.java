/*
 * Renders order rows: trade number, status, product icon and name, total fee, express code and
 * paid time. bindOrder decodes the icon from a JSON string with a Gson instance reused for every
 * row. It maps the numeric order status to one of three labels, and formats the paid timestamp
 * through AppUtils.parseDateTimeWithMillis. The Callback given to the constructor is only stored
 * in a field.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.DateTime;
import edu.evbetra.student.module.main.entity.Icon;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.api.response.OrderListInfo;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.function.Callback;

import java.util.Collection;

public class OrderListAdapter extends BaseRecyclerAdapter<OrderListInfo.Item, OrderListAdapter.OrderViewHolder> {

	private final Callback<View> viewCallback;
	/**
	 * A single Gson instance is kept per adapter so binding does not create one per row.
	 */
	private final Gson gson = new Gson();

	public OrderListAdapter(Collection<OrderListInfo.Item> items, Callback<View> viewCallback) {
		super(items);
		this.viewCallback = viewCallback;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_order_list;
	}

	protected OrderViewHolder newViewHolder(View root) {
		return new OrderViewHolder(root);
	}

	public static class OrderViewHolder extends RecyclerView.ViewHolder {

		public TextView tradeNo;
		public TextView orderStatus;
		public View divider;
		public SimpleDraweeView icon;
		public TextView totalFee;
		public TextView productName;
		public TextView expressCode;
		public TextView paidDateTime;

		public OrderViewHolder(View root) {
			super(root);

			tradeNo = (TextView) root.findViewById(R.id.tv_tradeno_yijiao);
			orderStatus = (TextView) root.findViewById(R.id.tv_order_status);
			divider = root.findViewById(R.id.v1);
			icon = (SimpleDraweeView) root.findViewById(R.id.sdv_icon);
			totalFee = (TextView) root.findViewById(R.id.tv_total_fee);
			productName = (TextView) root.findViewById(R.id.tv_product__name);
			expressCode = (TextView) root.findViewById(R.id.tv_express_code);
			paidDateTime = (TextView) root.findViewById(R.id.tv_paiddatetime);
		}
	}

	public void bindOrder(OrderViewHolder holder, final int position){
		Context context = holder.itemView.getContext();
		OrderListInfo.Item item = items.get(position);

		// avatar holds JSON whose yj_member field is used as the image URI. A parse error, or JSON
		// that yields a null Icon, is caught and leaves the icon cleared.
		holder.icon.setImageURI((Uri) null);
		if(!TextUtils.isEmpty(item.avatar)){
			try {
				Icon ico = gson.fromJson(item.avatar, Icon.class);
				holder.icon.setImageURI(ico.yj_member);
			} catch (Exception e) {}
		}

		holder.tradeNo.setText(context.getString(R.string.order_number) + item.tradeno_yijiao);
		// The status label is hidden for product type 1 and shown for every other type.
		holder.orderStatus.setVisibility(item.product__producttype == 1 ?  View.GONE : View.VISIBLE);
		// 0 maps to wait_trade, 1 to already_trade, and any other value, including negatives, to
		// no_trade.
		if (item.order_status == 0)
			holder.orderStatus.setText(R.string.wait_trade);
		else if (item.order_status == 1)
			holder.orderStatus.setText(R.string.already_trade);
		else
			holder.orderStatus.setText(R.string.no_trade);

		// total_fee is inserted through %s as it stands, after a currency symbol and a space.
		holder.totalFee.setText(String.format("\uffe5 %s", item.total_fee));
		holder.productName.setText(item.product__name);

		holder.expressCode.setVisibility(TextUtils.isEmpty(item.express_code) ? View.GONE : View.VISIBLE);
		// The wait_trade fallback is formatted only for an empty code, which the line above has
		// already hidden, so it never shows.
		holder.expressCode.setText(context.getString(R.string.express_code,
				TextUtils.isEmpty(item.express_code) ? context.getString(R.string.wait_trade) : item.express_code));

		DateTime dt = AppUtils.parseDateTimeWithMillis(item.paiddatetime);
		// The paiddatetime resource receives five values in the order year, month, day, hour,
		// minute.
		holder.paidDateTime.setText(context.getString(R.string.paiddatetime, dt.year, dt.month, dt.day, dt.hour, dt.minute));
	}

	@Override
	protected OrderViewHolder createViewHolder(View itemView) {
		return newViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(OrderViewHolder holder, int position) {
		bindOrder(holder, position);
	}
}
