/*
 * Shows selectable price packages. Each row shows the name, the discounted price, and the duration
 * in months or, below 30 days, in days. Discounts strictly between 0 and 10 show a struck-out
 * original price and a badge. The first row gets the top badge and every other row the inline
 * label. The selected row gets a pink border. Taps pass the row index to the listener, and
 * setSelected moves the highlight by refreshing only the old and new rows.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.entity.PricePacakge;
import edu.evbetra.student.utils.function.Callback;

import java.util.Collection;

public class PricePackageAdapter extends BaseRecyclerAdapter<PricePacakge, PricePackageAdapter.PricePackageViewHolder> {

    /**
     * Gets the tapped position; this adapter does not change the selection itself on a tap.
     */
    private Callback<Integer> itemClickListener;

    /**
     * Starts at 0, so the first package is highlighted before any selection is made.
     */
    private int selectedPosition = 0;

    public PricePackageAdapter(Collection<PricePacakge> pricePacakges, Callback<Integer> itemClickListener) {
        super(pricePacakges);
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_member_product_package;
    }

    @Override
    protected PricePackageViewHolder createViewHolder(View view) {
        return new PricePackageViewHolder(view);
    }

    public void setSelected(int position){
        // Ignores the current position and positions past the end. For example, with 3 items,
        // moving from 0 to 2 redraws rows 2 and 0; setSelected(3) does nothing.
        if(position != selectedPosition && position < items.size()){
            int lastPosition = selectedPosition;
            selectedPosition = position;

            notifyItemChanged(position);
            // Redraws the previous row only if it is still inside the list, because the list may
            // have shrunk since it was selected.
            if (lastPosition < items.size()){
                notifyItemChanged(lastPosition);
            }
        }
    }

    public void bindPackage(PricePackageViewHolder pricePackageViewHolder, final int position) {

        Context context = pricePackageViewHolder.itemView.getContext().getApplicationContext();
        PricePacakge pricePacakge = getItems().get(position);

        pricePackageViewHolder.name.setText(pricePacakge.getName());
        pricePackageViewHolder.price.setText(context.getString(R.string.product_price, pricePacakge.getDiscountPrice()));
        pricePackageViewHolder.oldPrice.setText(context.getString(R.string.product_old_price, String.valueOf(pricePacakge.getPrice())));
        // Adds the strike-through flag and never removes it; every row uses this label the same
        // way, so recycled rows stay consistent.
        pricePackageViewHolder.oldPrice.setPaintFlags(pricePackageViewHolder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Months are whole 30-day blocks, and leftover days are dropped when there is at least one
        // month. For example, 95 days shows 3 months, while 20 days shows 20 days.
        int month = pricePacakge.getDays() / 30;
        int day = pricePacakge.getDays() % 30;
        if(month > 0) {
            pricePackageViewHolder.description.setText(context.getString(
                    R.string.member_product_package_description, month));
        } else {
            pricePackageViewHolder.description.setText(context.getString(
                    R.string.member_product_package_description2, day));
        }

        final double discount = pricePacakge.getDiscount();
        // A discount of 0 or less, or 10 or more, means no real discount, so the original price is
        // hidden.
        pricePackageViewHolder.oldPrice.setVisibility(discount <= 0 || discount >= 10
                ? View.GONE : View.VISIBLE);

        // 折扣展示逻辑
        if (position == 0 && discount > 0 && discount < 10) {
            pricePackageViewHolder.topDiscount.setVisibility(View.VISIBLE);
            pricePackageViewHolder.discountLabel.setVisibility(View.GONE);
            pricePackageViewHolder.topDiscount.setText(context.getString(R.string.top_discount, String.valueOf(discount)));
        } else if(discount >= 10 || discount <= 0) {
            // INVISIBLE, rather than GONE, keeps the badge's space so row layouts stay the same
            // height.
            pricePackageViewHolder.topDiscount.setVisibility(View.INVISIBLE);
            pricePackageViewHolder.discountLabel.setVisibility(View.GONE);
            pricePackageViewHolder.discountLabel.setText(context.getString(R.string.discount,String.valueOf(discount)));
        }else {
            pricePackageViewHolder.topDiscount.setVisibility(View.INVISIBLE);
            pricePackageViewHolder.discountLabel.setVisibility(View.VISIBLE);
            pricePackageViewHolder.discountLabel.setText(context.getString(R.string.discount, String.valueOf(discount)));
        }


        if (selectedPosition == position) {
            pricePackageViewHolder.container.setBackgroundResource(R.drawable.boder_pink_corner);
        }else {
            pricePackageViewHolder.container.setBackgroundResource(R.drawable.boder_gray_corner);
        }
        // The position is stored as the view's tag so the shared click handler can read the row
        // index from the view.
        pricePackageViewHolder.container.setTag(position);
        pricePackageViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer tag = (Integer) v.getTag();
                if (itemClickListener != null) {
                    itemClickListener.accept(tag);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(PricePackageViewHolder holder, int position) {
        bindPackage(holder, position);
    }

    static class PricePackageViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        TextView discountLabel;
        TextView price;
        TextView description;
        TextView oldPrice;
        View container;
        TextView topDiscount;

        public PricePackageViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            discountLabel = (TextView) itemView.findViewById(R.id.discount);
            price = (TextView) itemView.findViewById(R.id.price);
            description = (TextView) itemView.findViewById(R.id.description);
            oldPrice = (TextView) itemView.findViewById(R.id.old_price);
            container = itemView.findViewById(R.id.item_product_package);
            topDiscount = (TextView) itemView.findViewById(R.id.top_discount);
        }
    }
}
