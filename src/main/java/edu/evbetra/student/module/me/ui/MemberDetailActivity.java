/*
 * Lets the student choose a product, a price package, a coupon and a pay method, and then pay for
 * that choice. All choices live in a MemberDetailViewModel built in initData from the intent's
 * product list and product id. Clicks write to it, and LiveData observers registered in initViews
 * redraw the views. Choosing a product loads its packages and selects package 0, which then sets
 * the displayed price. Payment goes through a payer from PayFactory, which opens the pay result
 * screen on success. initData must run before initViews, because the handlers and observers use
 * viewModel.
 */
package edu.evbetra.student.module.me.ui;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.PayFactory;
import edu.evbetra.student.module.main.entity.StudentLoginResponse;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.main.ui.StudentH5Activity;
import edu.evbetra.student.module.main.BuyProductListener;
import edu.evbetra.student.module.me.api.input.StudentBuyProductInput;
import edu.evbetra.student.module.me.entity.PricePacakge;
import edu.evbetra.student.module.me.entity.ProductInfo;
import edu.evbetra.student.module.me.entity.ProductItem;
import edu.evbetra.student.module.me.ui.adapter.MemberProductAdapter;
import edu.evbetra.student.module.me.ui.adapter.PricePackageAdapter;
import edu.evbetra.student.module.me.vo.MemberDetailViewModel;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.LogUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员详情
 */
public class MemberDetailActivity extends BaseActivity {

    private SimpleDraweeView avatar;
    private TextView childName;
    private TextView productName;
    private TextView price;
    private TextView couponPrice;
    private ImageView weixinCheck;
    private ImageView alipayCheck;
    private MemberProductAdapter productAdapter;
    private PricePackageAdapter packageAdapter;

    /**
     * Holds all selection state. It is obtained through ViewModelProviders scoped to the host
     * activity, so the same instance is returned across configuration changes.
     */
    private MemberDetailViewModel viewModel;

    /**
     * Both extras are optional; when absent, initData reads the list as null and the id as -1. The
     * list is cast to Serializable, so a List implementation that is not serializable throws
     * ClassCastException here.
     */
    public static void start(@NonNull Context context, @Nullable List<ProductItem> productList, @Nullable Integer productId) {
        Intent intent = new Intent(context, MemberDetailActivity.class);
        if (productList != null) {
            intent.putExtra("productList", (Serializable) productList);
        }
        if (productId != null) {
            intent.putExtra("productId",productId.intValue());
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_parent_member_detail;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(v -> finish());
        avatar = (SimpleDraweeView) findViewById(R.id.child_photo);
        childName = (TextView) findViewById(R.id.child_name);
        RecyclerView productListView = (RecyclerView) findViewById(R.id.recycler_product);
        productListView.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        productListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Set unconditionally, so every product card, the first included, gets a 20dp gap
                // on its left.
                outRect.left = getResources().getDimensionPixelSize(R.dimen.dimen_dp_20);
            }
        });
        // A tap only stores the product in the view model; the getChoiceProduct observer below
        // does the redraw.
        productAdapter = new MemberProductAdapter(new ArrayList<>(),
                item -> viewModel.setChoiceProduct(item)
        );
        productListView.setAdapter(productAdapter);
        productListView.setNestedScrollingEnabled(false);
        productName = (TextView) findViewById(R.id.product_name);
        RecyclerView packageListView = (RecyclerView) findViewById(R.id.recycler_product_package);
        packageListView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        packageListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every package row, the first included, gets a 20dp gap above it.
                outRect.top = getResources().getDimensionPixelSize(R.dimen.dimen_dp_20);
            }
        });
        packageListView.setNestedScrollingEnabled(false);
        // The adapter reports the tapped index; the getChoicePosition observer checks it against
        // the package list before using it.
        packageAdapter = new PricePackageAdapter(new ArrayList<>(), integer -> viewModel.setChoicePosition(integer));
        packageListView.setAdapter(packageAdapter);
        findViewById(R.id.action_coupon).setOnClickListener(v -> {
            // The coupon picker opens only when getChoicePosition().getValue() is 0 or more.
            Integer position = viewModel.getChoicePosition().getValue();
            if (position != null && position >= 0) {
                new CouponPickerDialog()
                        .bindActivity(getHostActivity())
                        .showDialog();
            }
        });
        couponPrice = (TextView) findViewById(R.id.coupon_price);
        findViewById(R.id.action_common_question).setOnClickListener(v ->
                StudentH5Activity.start(getHostActivity(), "https://www.learning-portal.example/retail/question-list", getString(R.string.common_question))
        );
        // Pay method codes: 1 selects the Alipay check and 2 the WeChat check.
        findViewById(R.id.action_alipay).setOnClickListener(v -> viewModel.setPayMethod(1));
        alipayCheck = (ImageView) findViewById(R.id.icon_alipay_check);
        findViewById(R.id.action_weixin).setOnClickListener(v -> viewModel.setPayMethod(2));
        weixinCheck = (ImageView) findViewById(R.id.icon_weixin_check);
        price = (TextView) findViewById(R.id.price);
        // The success callback opens the result screen only when buildProductInfo returns
        // non-null. It passes the order id, subject name and package days, then calls reset and
        // recalculatePrice on the view model. Errors are only logged.
        BuyProductListener payer = PayFactory.createOrderPayer(getHostActivity(), orderInfo -> {
            Intent intent = new Intent(getHostActivity(), StudentPayResultActivity.class);
            ProductInfo productInfo = viewModel.buildProductInfo();
            if (productInfo != null) {
                intent.putExtra("result", 1);
                intent.putExtra("order_id", orderInfo.orderId);
                intent.putExtra("subject_name", productInfo.mProductItem.subject_name);
                intent.putExtra("member_days", productInfo.mPricePacakge.getDays());
                startActivity(intent);
                viewModel.reset();
                viewModel.recalculatePrice();
            }
        }, e -> LogUtils.logException(e));
        findViewById(R.id.action_pay).setOnClickListener(v -> {
            // When buildBuyInput returns null, no purchase starts and no message is shown here.
            StudentBuyProductInput buyInput = viewModel.buildBuyInput();
            if (buyInput != null) {
                payer.purchase(buyInput);
            }
        });
        // init data
        StudentLoginResponse studentLoginResponse = AppState.getLoginResponse();
        String avatarUrl = studentLoginResponse.avatar_url;
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatar.setImageURI(avatarUrl);
        }
        // Shows the name followed by the masked phone number in full-width parentheses.
        childName.setText(studentLoginResponse.name() + "（" + AppUtils.maskPhoneNumber(studentLoginResponse.phonenumber) + "）");
        viewModel.getProductList().observe(getHostActivity(), (List<ProductItem> products) -> productAdapter.setItems(products));
        // A product with no packages leaves the previous package list and price on screen and only
        // shows a toast.
        viewModel.getChoiceProduct().observe(getHostActivity(), (ProductItem item) -> {
            if (item.price_pacakge != null && item.price_pacakge.size() > 0) {
                productName.setText(getString(R.string.member_product_package_name, item.subject_name));
                packageAdapter.setItems(item.price_pacakge);
                // Selecting package 0 fires the position observer, which shows the first package's
                // discount price.
                viewModel.setChoicePosition(0);
            } else {
                ToastUtils.showToast(this, R.string.member_product_buy_disable);
            }
        });
        // A missing product, a null index or an index outside the package list is ignored, so a -1
        // or stale index never reaches get().
        viewModel.getChoicePosition().observe(getHostActivity(), (Integer position) -> {
            if (position != null) {
                ProductItem choiceProduct = viewModel.getChoiceProduct().getValue();
                if (choiceProduct != null && choiceProduct.price_pacakge != null
                        && position >= 0 && position < choiceProduct.price_pacakge.size()) {
                    PricePacakge pricePacakge = choiceProduct.price_pacakge.get(position);
                    packageAdapter.setSelected(position);
                    price.setText(getString(R.string.product_price, pricePacakge.getDiscountPrice()));
                }
            }
        });
        viewModel.getPayMethod().observe(getHostActivity(),(Integer payMethod) -> {
            // Only 1 counts as Alipay; any other value, such as 2, checks WeChat instead.
            boolean checkAlipay = payMethod == 1;
            alipayCheck.setImageResource(checkAlipay ? R.drawable.icon_member_checked : R.drawable.icon_member_check);
            weixinCheck.setImageResource(!checkAlipay ? R.drawable.icon_member_checked : R.drawable.icon_member_check);
        });
        // coupon_type 1 is shown as a discount level, and every other type as a fixed coupon
        // value. A null coupon shows the no-coupon text.
        viewModel.getChoiceCoupon().observe(getHostActivity(), couponItem -> {
            if ( couponItem != null) {
                if (couponItem.coupon_type == 1) {
                    couponPrice.setText(getString(R.string.discount, CouponUtil.formatDiscount(couponItem.discount_level)));
                } else {
                    couponPrice.setText(getString(R.string.coupon_price, couponItem.value));
                }
            } else {
                couponPrice.setText(R.string.no_coupon);
            }
        });
        // Writes the same price view as the position observer, so the observer that fires last
        // wins. The value is formatted to two decimals; for example, 12.5 shows as 12.50 inside
        // the product_price string.
        viewModel.getTotalPrice().observe(getHostActivity(), (Double price) -> {
            DecimalFormat format = new DecimalFormat("0.00");
            this.price.setText(getString(R.string.product_price, format.format(price)));
        });
        // Shares couponPrice with the coupon observer. A count of 0 or less shows the no-coupon
        // text; for example, a count of 3 shows coupon_can_use filled with 3.
        viewModel.getCouponCount().observe(getHostActivity(), (Integer count) -> {
            if (count != null) {
                couponPrice.setText(count <= 0 ?
                        getString(R.string.no_coupon) :
                        getString(R.string.coupon_can_use, count));
            }
        });
        // Called last, after every observer is attached, so no update from the load is missed.
        viewModel.loadProducts();
    }

    @Override
    protected void initData() {
        // Missing extras give a null list and an id of -1, which are passed to the view model
        // unchanged.
        final List<ProductItem> productList = (List<ProductItem>) getIntent().getSerializableExtra("productList");
        final int productId = getIntent().getIntExtra("productId", -1);
        // A factory is needed because MemberDetailViewModel takes constructor arguments. The
        // provider calls create only when no instance exists yet for this activity; otherwise it
        // returns the stored model with its original list and id.
        viewModel = ViewModelProviders.of(getHostActivity(), new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new MemberDetailViewModel(productList, productId);
            }
        }).get(MemberDetailViewModel.class);
    }
}
