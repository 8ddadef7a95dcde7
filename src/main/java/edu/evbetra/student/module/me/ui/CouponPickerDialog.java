/*
 * Shows a full-width dialog where the user picks a coupon for the package in the activity-scoped
 * MemberDetailViewModel. Callers must call bindActivity before showDialog, because bindActivity
 * sets the fragment manager that show uses. onCreateDialog builds the dialog once and keeps it.
 * initViews wires a "don't use a coupon" row and two lists. Once the view model's getCoupons
 * callback returns, coupons are split by the package's pay price. Usable ones update the view
 * model's choice when tapped. Unusable ones are forced to the disabled style and only show a
 * toast.
 */
package edu.evbetra.student.module.me.ui;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.module.me.api.response.CouponResponse;
import edu.evbetra.student.module.me.entity.ProductInfo;
import edu.evbetra.student.module.me.ui.adapter.CouponAdapter;
import edu.evbetra.student.module.me.vo.MemberDetailViewModel;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.view.SafeDialogFragment;

import java.util.List;

//优惠券dialog
public class CouponPickerDialog extends SafeDialogFragment {

    /**
     * Set by bindActivity, or by onCreateDialog from getActivity(), and used as the Dialog's
     * context and for the list layout managers.
     */
    private Context context;
    /**
     * Only bindActivity sets this, so showDialog needs bindActivity to have run first.
     */
    private FragmentManager fragmentManager;
    /**
     * Cached so that later onCreateDialog calls return the same dialog instead of building and
     * wiring the views again.
     */
    private Dialog dialog;

    /**
     * Main-looper handler that delays the dismiss after the "don't use" row is tapped.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private MemberDetailViewModel viewModel;

    /**
     * Needs dialog to already hold the fragment_coupon_picker layout, since every view is looked
     * up on it.
     */
    private void initViews() {
        TextView title = dialog.findViewById(R.id.student_title_content);
        title.setText(R.string.my_coupon);

        dialog.findViewById(R.id.student_title_back_img).setOnClickListener(v -> {
            CouponPickerDialog.this.dismiss();
        });

        //刷新不使用优惠券条目
        dialog.findViewById(R.id.coupon_unuse).setOnClickListener(v -> {
            // The checked icon is set right away, and the dismiss waits 200 ms so the icon is
            // shown before the dialog closes; the view model is updated at once without waiting
            // for the delay.
            ImageView choiceView = dialog.findViewById(R.id.coupon_unuse_check);
            choiceView.setImageResource(R.drawable.icon_coupon_checked);
            handler.postDelayed(() -> dismiss(), 200);
            viewModel.clearChoiceCoupon();
            viewModel.recalculatePrice();
        });

        RecyclerView couponRecycler = (RecyclerView) dialog.findViewById(R.id.recycler_coupon);

        couponRecycler.setLayoutManager(new LinearLayoutManager(context));
        // Adds a 12 dp gap above every row, including the first.
        couponRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = getResources().getDimensionPixelSize(R.dimen.dimen_dp_12);

            }
        });

        //优惠券列表生效部分
        CouponAdapter usableAdapter = new CouponAdapter(null, item -> {
            viewModel.setChoiceCoupon(item);
            dismiss();
        });

        couponRecycler.setNestedScrollingEnabled(false);
        couponRecycler.setAdapter(usableAdapter);


        //优惠券列表失效部分
        TextView disableLabel = dialog.findViewById(R.id.recycler_coupon_disable_label);
        RecyclerView couponDisableRecycler = dialog.findViewById(R.id.recycler_coupon_disable);

        couponDisableRecycler.setLayoutManager(new LinearLayoutManager(context));
        couponDisableRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = getResources().getDimensionPixelSize(R.dimen.dimen_dp_12);

            }
        });

        // Tapping a coupon that can't be used only shows a toast and leaves the selection
        // unchanged.
        CouponAdapter disableAdapter = new CouponAdapter(null, item -> {
            ToastUtils.showToast(context.getApplicationContext(), R.string.coupon_can_not_be_used);
        });

        // Set before setItems so that the wrapping inside CouponAdapter marks every row disabled.
        disableAdapter.setForceDisabled(true);
        couponDisableRecycler.setAdapter(disableAdapter);
        couponDisableRecycler.setNestedScrollingEnabled(false);

        // 获取用户的优惠券列表并刷新对应的部分adapter
        viewModel.getCoupons(couponResponse ->{
            ProductInfo productInfo = viewModel.buildProductInfo();
            // Without a selected package there is no price to compare against, so both lists stay
            // empty.
            if (productInfo == null) {
                Log.e("====_CouponPicker", "no package selected");
                return;
            }

            double payPrice = productInfo.mPricePacakge.getPayPrice();

            List<CouponResponse.CouponItem> coupons = couponResponse.mCouponItems;

            // The two filters accept only status 1, so coupons with other statuses appear in
            // neither list. For example, at a pay price of 100, a status-1 coupon with minimum 150
            // goes to the disabled list and one with minimum 80 goes to the usable list.
            usableAdapter.setItems(CouponUtil.filterUsable(payPrice, coupons));
            disableAdapter.setItems(CouponUtil.filterUnusable(payPrice, coupons));

            // setItems wraps the coupons synchronously, since no scheduler is applied, so getItems
            // already reflects the new list here; the "disabled" header hides when that list is
            // empty.
            disableLabel.setVisibility(disableAdapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * Centres the window, makes it as wide as its parent and sets its height from
     * AppUtils.getScreenMaxSide().
     */
    private void initWindow() {
        Window dialogWindow = dialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.height = AppUtils.getScreenMaxSide();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        dialogWindow.setAttributes(lp);
    }

    public CouponPickerDialog bindActivity(FragmentActivity activity){
        this.context = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        // Scoped to the activity, so this dialog shares the view model instance with other users
        // of the same activity.
        viewModel = ViewModelProviders.of(activity).get(MemberDetailViewModel.class);
        return this;
    }

    public void showDialog(){
        this.show(fragmentManager, this.getClass().getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog only once; later calls return the cached instance.
        if(dialog == null){
            if (context == null || viewModel == null) {
                // Covers the case where the fragment is created without bindActivity having been
                // called, such as when it is recreated; context and viewModel then come from the
                // hosting activity.
                bindActivity(getActivity());
            }
            dialog = new Dialog(context, R.style.dialog_full_screen_theme);
            dialog.setContentView(R.layout.fragment_coupon_picker);
            // Runs after setContentView so that the window attributes apply to the dialog that has
            // its content set.
            initWindow();
            initViews();
        }
        return dialog;
    }
}
