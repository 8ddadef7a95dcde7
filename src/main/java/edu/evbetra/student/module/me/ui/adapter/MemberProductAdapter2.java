/*
 * Shows membership products as rows with a photo, name, description, status badge and an optional
 * expiry date. onBindViewHolder hands each row to bindProduct, which picks one of three states
 * from the item's status flag and from whether its end time is still ahead of the device clock.
 * getLayoutId and createViewHolder override BaseRecyclerAdapter hooks to supply the row layout and
 * holder.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.DateTime;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.entity.ProductItem;
import edu.evbetra.student.utils.AppUtils;

import java.util.List;

public class MemberProductAdapter2 extends BaseRecyclerAdapter<ProductItem, MemberProductAdapter2.ProductViewHolder> {


	public MemberProductAdapter2(List<ProductItem> items) {
		super(items);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_parent_member_product;
	}

	protected ProductViewHolder newViewHolder(View root) {
		return new ProductViewHolder(root);
	}

	static class ProductViewHolder extends RecyclerView.ViewHolder {

		public SimpleDraweeView photo;
		public TextView name;
		public TextView description;
		public TextView time;
		public TextView status;

		public ProductViewHolder(View root) {
			super(root);

			photo = (SimpleDraweeView) root.findViewById(R.id.photo);
			name = (TextView) root.findViewById(R.id.name);
			description = (TextView) root.findViewById(R.id.description);
			time = (TextView) root.findViewById(R.id.time);
			status = (TextView) root.findViewById(R.id.status);
		}
	}

	public void bindProduct(ProductViewHolder holder, final int position) {

		// The application context is used only to look up formatted string resources.
		Context context = holder.itemView.getContext().getApplicationContext();

		ProductItem item = getItems().get(position);

		holder.photo.setImageURI(Uri.parse(item.img));

		// Each row starts hidden and closed, and only the open branch changes that, so a recycled
		// holder never keeps an earlier row's date or open badge.
		holder.time.setVisibility(View.INVISIBLE);
		holder.status.setBackgroundResource(R.drawable.icon_member_product_close);

		DateTime endDate = AppUtils.parseDateTimeWithMillis(item.efficacious_time);

		long millis = endDate.getTime();
		// The end time is parsed and compared for every item, but it only matters when status is
		// 1.
		boolean effective = millis > System.currentTimeMillis();

		// Any status other than 1 shows the disabled text, whatever the end time, and keeps the
		// closed background.
		if (item.status != 1) {

			holder.status.setText(R.string.member_product_disable);

		} else if (effective) {

			holder.status.setText(R.string.member_product_open);
			holder.status.setBackgroundResource(R.drawable.icon_member_product_open);
			holder.time.setVisibility(View.VISIBLE);
			// Pads the fields to four, two and two digits, so month 3 and day 7 print as "03" and
			// "07".
			String date = String.format("%04d-%02d-%02d", endDate.year,
					endDate.month, endDate.day);
			holder.time.setText(context.getString(R.string.upto_date, date));

		} else {

			holder.status.setText(R.string.member_product_close);

		}

		holder.name.setText(item.subject_name);
		holder.description.setText(context.getString(R.string.member_product_description, item.subject_name));

	}

	@Override
	protected ProductViewHolder createViewHolder(View itemView) {
		return newViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ProductViewHolder holder, int position) {
		bindProduct(holder, position);
	}
}
