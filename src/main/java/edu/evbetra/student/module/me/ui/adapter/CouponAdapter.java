/*
 * Shows coupons as list rows. Each incoming coupon is wrapped with its parsed expiry time and a
 * disabled flag. Disabled wrappers are sorted after enabled ones and stored as the base adapter's
 * items. getItems unwraps them back to the raw coupons. Every route that sets items goes through
 * setCoupons, which is why bindCoupon can cast each item to the wrapper. Taps pass the raw coupon
 * to the listener even when the row is disabled.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.DateTime;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.api.response.CouponResponse;
import edu.evbetra.student.module.me.ui.CouponUtil;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.function.Callback;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 优惠卷列表适配器, 内部将原始item包装后展示
 */
public class CouponAdapter extends BaseRecyclerAdapter<CouponResponse.CouponItem, CouponAdapter.CouponViewHolder> {

    /**
     * Gets the raw coupon for a tapped row; it may be null, and then taps do nothing.
     */
    private final Callback<CouponResponse.CouponItem> itemClickListener;
    /**
     * Read only inside wrapItem, so it must be set before items are given; changing it later does
     * not restyle rows that are already wrapped.
     */
    private boolean forceDisabled;

    public CouponAdapter(Collection<CouponResponse.CouponItem> items, Callback<CouponResponse.CouponItem> listener) {
        // The base adapter starts empty so that setCoupons can store the wrapped items rather than
        // the raw ones.
        super(null);
        this.itemClickListener = listener;
        setCoupons(items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_coupon;
    }

    @Override
    protected CouponViewHolder createViewHolder(View view) {
        return new CouponViewHolder(view);
    }

    /**
     * The first argument becomes the large 36 sp amount and the second the 14 sp unit, and the
     * second's baseline is tied to the first. Both baseline constraints are reset each time
     * because recycled rows may have been styled the other way round.
     */
    private void styleAmountLabels(TextView gravityLeft, TextView gravityRight) {
        gravityLeft.setTextSize(36);
        gravityRight.setTextSize(14);

        final ConstraintLayout.LayoutParams lp1 = (ConstraintLayout.LayoutParams) gravityLeft.getLayoutParams();
        lp1.baselineToBaseline = ConstraintLayout.LayoutParams.UNSET;
        gravityLeft.setLayoutParams(lp1);

        final ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) gravityRight.getLayoutParams();
        lp2.baselineToBaseline = gravityLeft.getId();
        gravityRight.setLayoutParams(lp2);
    }

    public void bindCoupon(CouponViewHolder cvh, int itemIndex) {
        Context context = cvh.itemView.getContext().getApplicationContext();
        // This cast holds only because items are set through setCoupons, which stores wrappers.
        CouponItemWrapper wrapper = (CouponItemWrapper) items.get(itemIndex);
        final CouponResponse.CouponItem item = wrapper.mCouponItem;
        final DateTime dateTime = wrapper.mDateTime;
        final boolean disableCoupon = wrapper.disable;

        // mDateTime is used only when expired_time is present; otherwise the row shows the
        // no-limit text.
        final String timeStr = item.expired_time == null ? context.getString(R.string.no_limit)
                : String.format("%04d.%02d.%02d", dateTime.year, dateTime.month, dateTime.day);

        cvh.dayLabel.setText(context.getString(R.string.expired_time, timeStr));
        // A minimum of 0 shows the "usable for all" text instead of a threshold.
        cvh.minLabel.setText(item.minimum == 0 ? context.getString(R.string.all_use)
                : context.getString(R.string.min_use, item.minimum));

        // Type 0 shows a fixed amount, large, with the yuan unit small beside it. Any other type
        // shows the formatted discount level, large, followed by the small discount suffix.
        if (item.coupon_type == 0) {
            cvh.firstValue.setText(R.string.yuan);
            cvh.secondValue.setText(item.value + "");
            styleAmountLabels(cvh.secondValue, cvh.firstValue);
        } else {
            cvh.firstValue.setText(CouponUtil.formatDiscount(item.discount_level));
            cvh.secondValue.setText(R.string.dis);
            styleAmountLabels(cvh.firstValue, cvh.secondValue);
        }

        // 优惠卷使用情况
        if (item.status == 2) {
            cvh.typeLabel.setText(R.string.common_coupon_used);
        } else if (item.status == 3) {
            cvh.typeLabel.setText(R.string.common_coupon_expired);
        } else {
            cvh.typeLabel.setText(R.string.common_coupon);
        }

        // Disabled rows get a disabled background and grey type text. Enabled rows are selected
        // only for coupon_type 1, which gives them a different background state.
        if(disableCoupon){
            cvh.background.setEnabled(false);
            cvh.typeLabel.setTextColor(0xFF999999);
        }else {
            cvh.background.setEnabled(true);
            cvh.background.setSelected(item.coupon_type == 1);
            cvh.typeLabel.setTextColor(0xFF333333);
        }

        cvh.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.accept(item);
            }
        });
    }

    /**
     * Extends CouponItem only so it can sit in the base adapter's CouponItem list; its own
     * inherited fields are unused, and the real data is in mCouponItem.
     */
    private static class CouponItemWrapper extends CouponResponse.CouponItem implements Comparable {
        public final CouponResponse.CouponItem mCouponItem;
        public final DateTime mDateTime;
        public final boolean disable;

        public CouponItemWrapper(CouponResponse.CouponItem item, boolean disable, DateTime dateTime) {
            this.disable = disable;
            mCouponItem = item;
            mDateTime = dateTime;
        }

        @Override
        public int compareTo(@NonNull Object obj) {
            return compareWrapper((CouponItemWrapper) obj);
        }

        /**
         * Returns 0 within the same group and puts enabled before disabled, so sorting moves
         * disabled coupons to the end.
         */
        public int compareWrapper(@NonNull CouponItemWrapper wrapper) {
            if (disable == wrapper.disable) {
                return 0;
            } else {
                return disable ? 1 : -1;
            }
        }
    }

    /**
     * A coupon is disabled when it has an expiry time already in the past, when its status is not
     * 1, or when forceDisabled is set. For example, a status-2 coupon with no expiry is disabled.
     */
    public CouponItemWrapper wrapItem(CouponResponse.CouponItem item) {
        final DateTime dateTime = AppUtils.parseDateTimeWithMillis(item.expired_time);
        boolean disableCoupon = item.expired_time != null &&
                (System.currentTimeMillis() > dateTime.getTime());

        disableCoupon = disableCoupon || item.status != 1;
        return new CouponItemWrapper(item, forceDisabled || disableCoupon, dateTime);
    }

    public void setCoupons(Iterable<CouponResponse.CouponItem> items) {
        // A null input clears the list through the base adapter without any wrapping.
        if(items == null){
            super.setItems(null);
        } else {
            // 将得到的数据包装一次, 并在计算完成后放进列表
            Observable.fromIterable(items)
                    .map(this::wrapItem)
                    .sorted()
                    .toList(ArrayList::new)
                    .subscribe((couponItemWrappers, throwable) -> super.setItems((List) couponItemWrappers));
        }
    }

    @Override
    public void setItems(List<CouponResponse.CouponItem> itemList) {
        setCoupons(itemList);
    }

    public void setForceDisabled(boolean force){
        forceDisabled = force;
    }


    @Override
    public List<CouponResponse.CouponItem> getItems() {
        // 遍历包装后的列表, 构建一份只含原始item的列表
        return Observable.fromIterable(items).map(item -> ((CouponItemWrapper)item).mCouponItem).toList().blockingGet();
    }


    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        bindCoupon(holder, position);
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder {

        public ImageView background;
        //前面关键字
        public TextView firstValue;
        public TextView secondValue;
        public TextView dayLabel;
        public TextView minLabel;
        public TextView typeLabel;


        public CouponViewHolder(View itemView) {
            super(itemView);
            background = (ImageView) itemView.findViewById(R.id.iv_bg);
            firstValue = (TextView) itemView.findViewById(R.id.tv_first);
            secondValue = (TextView) itemView.findViewById(R.id.tv_second);
            typeLabel = (TextView) itemView.findViewById(R.id.tv_type);
            minLabel = (TextView) itemView.findViewById(R.id.tv_min);
            dayLabel = (TextView) itemView.findViewById(R.id.tv_day);
        }
    }
}
