/*
 * Holds the selection state of a membership purchase screen as LiveData: the product list, the
 * chosen product, the index of its price package, the pay method, the coupon, the usable coupon
 * count and the checked total price. loadProducts sets the starting state by fetching products
 * when none were passed in and then picking a default product, package 0 and pay method 1. Each
 * setter that changes product, package or coupon ends in recalculatePrice. That method builds a
 * purchase request through buildProductInfo and buildBuyInput and hands it to checkPrice.
 * checkPrice answers from an LRU cache or asks the pay price fetcher, then publishes the price and
 * refreshes the coupon count from the coupon list that getCoupons fetches once.
 */
package edu.evbetra.student.module.me.vo;

import android.arch.lifecycle.MutableLiveData;
import android.util.Log;
import android.util.LruCache;

import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.PayFactory;
import edu.evbetra.student.module.main.ui.BaseViewModel;
import edu.evbetra.student.module.me.api.input.StudentBuyProductInput;
import edu.evbetra.student.module.me.api.response.CouponResponse;
import edu.evbetra.student.module.me.entity.PricePacakge;
import edu.evbetra.student.module.me.entity.ProductInfo;
import edu.evbetra.student.module.me.entity.ProductItem;
import edu.evbetra.student.module.me.ui.CouponUtil;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.function.Callback;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class MemberDetailViewModel extends BaseViewModel {

    private final MutableLiveData<List<ProductItem>> productList = new MutableLiveData<>();


    private final MutableLiveData<ProductItem> choiceProduct = new MutableLiveData<>();


    /**
     * Index into the chosen product's price package list; set to null when that product has no
     * packages.
     */
    private final MutableLiveData<Integer> choicePosition = new MutableLiveData<>();

    private final MutableLiveData<Integer> payMethod = new MutableLiveData<>();

    private final MutableLiveData<CouponResponse.CouponItem> choiceCoupon = new MutableLiveData<>();


    /**
     * Number of coupons usable at the last checked price; it is only updated while no coupon is
     * chosen.
     */
    private final MutableLiveData<Integer> couponCount = new MutableLiveData<>();

    private final MutableLiveData<Double> totalPrice = new MutableLiveData<>();

    /**
     * Coupon list from the first fetch, reused by later getCoupons calls until reset sets it back
     * to null.
     */
    private CouponResponse couponResponse;

    /**
     * Product to preselect in selectDefaultProduct; -1 means take the first product.
     */
    private final int productId;


    // price 缓存
    private final LruCache<CheckerKey, Double> priceCache = new LruCache<>(32);


    /**
     * packageList may be null or empty, in which case loadProducts fetches the products from
     * MemberManager.
     */
    public MemberDetailViewModel(List<ProductItem> packageList , int productId) {
        this.productId = productId;
        productList.setValue(packageList);
    }

    /**
     * Gets the coupon list, fetched or stored, and counts the coupons CouponUtil finds usable at
     * totalPrice; when a coupon is already chosen the count is left as it was.
     */
    private void refreshCouponCount(double totalPrice) {
        getCoupons(couponResponse -> {
            if (choiceCoupon.getValue() == null) {
                List<CouponResponse.CouponItem> usableCoupons = CouponUtil.filterUsable(totalPrice, couponResponse.mCouponItems);
                int size = usableCoupons.size();
                couponCount.setValue(size);
            }
        });
    }

    /**
     * When true, checkPrice reads and writes priceCache, an LRU cache of up to 32 prices keyed by
     * CheckerKey.
     */
    private boolean useCache = true;

    /**
     * Resolves the price of buyInput and publishes it. A failed price (null or -1) is only logged,
     * so totalPrice, the coupon count and the cache keep their old state.
     */
    private void checkPrice(StudentBuyProductInput buyInput) {
        Callback<Double> priceCallback = price -> {
            final Double originPrice = totalPrice.getValue();
            if (price == null || price == -1) {
                Log.e("====_MemberDetail", "calculateTotalPrice() check price failed");
            } else {
                // 如果有价格不一致，那么进行设置
                if ((originPrice == null) || (!originPrice.equals(price))) {
                    totalPrice.setValue(price);
                }
                Log.i("====_MemberDetail", "calculateTotalPrice() price = " + price);
                // The coupon count depends on the price, so it is recomputed after every
                // successful check, whether the price came from the cache or from the fetcher.
                refreshCouponCount(price);
                if (useCache) {
                    CheckerKey key = new CheckerKey(buyInput);
                    priceCache.put(key, price);
                }
            }
        };
        if (useCache) {
            // Pay type is not part of the key. Example: product 7, package 1, coupon 3 checked
            // once; a second check with the same three values takes the cached price and sends no
            // request, whatever the pay type.
            CheckerKey key = new CheckerKey(buyInput);

            Double cachedPrice = priceCache.get(key);
            if (cachedPrice != null) {
                // A hit runs the same callback, so totalPrice and the coupon count refresh just as
                // they do after a fetched price.
                priceCallback.accept(cachedPrice);
                Log.i("====_MemberDetail", "checkPrice: cache hit input=" + key + " price=" + cachedPrice);
                return;
            }
        }
        // On a cache miss, the fetcher from PayFactory receives the callback and is asked for the
        // price of buyInput through purchase.
        PayFactory.createPriceFetcher(priceCallback).purchase(buyInput);
    }

    /**
     * Resets the pay method to 1 and clears the coupon, then chooses the product whose id equals
     * productId, falling back to the first item when productId is -1 or not found. Example: ids
     * [3, 7] with productId 7 picks 7; with productId 9 it picks 3.
     */
    private void selectDefaultProduct() {
        payMethod.setValue(1);
        choiceCoupon.setValue((CouponResponse.CouponItem) null);
        final List<ProductItem> productItems = productList.getValue();
        if (!AppUtils.isEmpty(productItems)) {
            ProductItem _productItem = productItems.get(0);
            if (productId != -1) {
                for (ProductItem productItem : productItems) {
                    if (productItem.getId() == productId) {
                        _productItem = productItem;
                        break;
                    }
                }
            }
            final ProductItem productItem = _productItem;
            choiceProduct.setValue(productItem);
            // Without price packages no position is set and no price is checked.
            if (!AppUtils.isEmpty(productItem.getPrice_pacakge())){
                choicePosition.setValue(0);
                recalculatePrice();
            }
        }
    }

    /**
     * 设置选择的优惠券
     * @param choiceCoupon
     */
    public void setChoiceCoupon(CouponResponse.CouponItem choiceCoupon) {
        this.choiceCoupon.setValue(choiceCoupon);
        recalculatePrice();
    }

    /**
     * 设置选择的产品
     * @param productItem
     */
    public void setChoiceProduct(ProductItem productItem) {
        // Clearing first means the price check below never sends the previous product's coupon.
        clearChoiceCoupon();
        this.choiceProduct.setValue(productItem);
        List<PricePacakge> pricePacakges = productItem.getPrice_pacakge();
        if (!AppUtils.isEmpty(pricePacakges)) {
            choicePosition.setValue(0);
        } else {
            Log.e("====_MemberDetail", "setChoiceProduct() price package is null set position to null");
            // With a null position, recalculatePrice returns early and totalPrice keeps the
            // previous product's value.
            choicePosition.setValue((Integer) null);
        }
        recalculatePrice();
    }

    /**
     * 得到所有的优惠劵
     * @param callback 用来回调优惠劵的数据
     */
    public void getCoupons(Callback<CouponResponse> callback) {
        // The first call fetches the list and stores it before invoking the callback; later calls
        // answer at once from the stored response. The fetch is kept in the disposables inherited
        // from BaseViewModel.
        if (couponResponse == null) {
            disposables.add((Disposable) CouponUtil.fetchCoupons(response -> {
                couponResponse = response;
                callback.accept(couponResponse);
            }));
        } else {
            callback.accept(couponResponse);
        }
    }

    /**
     *  设置选择的价格包序号
     * @param position
     */
    public void setChoicePosition(Integer position) {
        ProductItem productItem = choiceProduct.getValue();
        // The position must be below the chosen product's package count. A rejected position
        // leaves the current choice, coupon and price unchanged.
        if (productItem == null) {
            Log.e("====_MemberDetail", "setChoicePosition() cannot set position productItem == null");
            return;
        } else {
            List<PricePacakge> price_pacakge = productItem.getPrice_pacakge();
            if (AppUtils.isEmpty(price_pacakge) || position >= price_pacakge.size()) {
                Log.e("====_MemberDetail", "setChoicePosition() cannot set position YjyxUtils.isEmpty(price_pacakge) || choicePosition >= price_pacakge.size()");
                return;
            }
        }
        // The coupon is cleared before the new position takes effect, so the next price check runs
        // without a coupon.
        clearChoiceCoupon();
        this.choicePosition.setValue(position);
        recalculatePrice();

    }

    public MutableLiveData<List<ProductItem>> getProductList() {
        return productList;
    }

    /**
     * 设置支付方式
     * @param payMethod
     */
    public void setPayMethod(Integer payMethod) {
        // Only 1 and 2 are accepted; anything else, including null, is logged and ignored. Unlike
        // the other setters, this does not trigger a price check.
        if (payMethod == null || (payMethod != 1 && payMethod != 2)) {
            Log.e("====_MemberDetail", "setPayMethod() invalid pay method");
        } else {
            this.payMethod.setValue(payMethod);
        }
    }

    /**
     * 得到所选的产品
     * @return
     */
    public MutableLiveData<ProductItem> getChoiceProduct() {
        return choiceProduct;
    }

    public MutableLiveData<Integer> getChoicePosition() {
        return choicePosition;
    }

    public MutableLiveData<Integer> getPayMethod() {
        return payMethod;
    }



    public MutableLiveData<CouponResponse.CouponItem> getChoiceCoupon() {
        return choiceCoupon;
    }

    /**
     * 得到总价
     * @return
     */
    public MutableLiveData<Double> getTotalPrice() {
        return totalPrice;
    }

    /**
     * 加载会员商品信息
     */
    public void loadProducts() {
        List<ProductItem> _productList = productList.getValue();
        if (AppUtils.isEmpty(_productList)) {
            disposables.add((Disposable) MemberManager.fetchMemberProducts(memberProduct -> {
                productList.setValue(memberProduct.getProducts());
                selectDefaultProduct();
            }));
        } else {
            selectDefaultProduct();
        }
    }




    /**
     * Recomputes the price of the current choice. It returns without doing anything when no
     * product or no non-negative position is chosen.
     */
    public void recalculatePrice() {
        ProductItem productItem = choiceProduct.getValue();
        if (productItem == null) {
            return;
        }
        Integer choicePosition = this.choicePosition.getValue();
        if (choicePosition == null || choicePosition < 0) {
            return;
        }
        List<PricePacakge> price_pacakge = productItem.getPrice_pacakge();
        if (!AppUtils.isEmpty(price_pacakge) && choicePosition <= price_pacakge.size()) {


            PricePacakge pricePacakge = price_pacakge.get(choicePosition);

            CouponResponse.CouponItem choiceCoupon = this.choiceCoupon.getValue();
            double price = pricePacakge.getPayPrice();
            // 如果新的价格不可以使用coupon那么之前选择的coupon将被清空
            if (choiceCoupon != null && !CouponUtil.isUsable(choiceCoupon, price)) {
                clearChoiceCoupon();
            }

            // buildBuyInput also needs a pay method; until one is set it returns null and no check
            // runs.
            StudentBuyProductInput buyInput = buildBuyInput();
            if (buyInput == null) {
                return;
            }
            checkPrice(buyInput);
        }
    }

    /**
     * Only clears the coupon; no price check follows.
     */
    public void clearChoiceCoupon() {
        this.choiceCoupon.setValue((CouponResponse.CouponItem) null);
    }

    /**
     * coupon 数量
     * @return
     */
    public MutableLiveData<Integer> getCouponCount() {
        return couponCount;
    }

    /**
     * Gathers the chosen product, package, position, pay method and coupon into one ProductInfo.
     * It returns null if the product, an in-range position or the pay method is missing; the
     * coupon may be null.
     */
    public ProductInfo buildProductInfo() {
        ProductItem productItem = this.choiceProduct.getValue();
        if (productItem == null) {
            return null;
        }
        Integer choicePosition = this.choicePosition.getValue();
        if (choicePosition == null) {
            return null;
        }

        List<PricePacakge> pricePacakges = productItem.getPrice_pacakge();
        // 检查 position
        if (pricePacakges == null || (choicePosition < 0 || choicePosition >= pricePacakges.size())) {
            return null;
        }

        PricePacakge pricePacakgeCopy = pricePacakges.get(choicePosition);
        // 检查 payMethod
        Integer payMethod = this.payMethod.getValue();
        if (payMethod == null) {
            return null;
        }
        ProductInfo productInfo = new ProductInfo();
        productInfo.mPricePacakge = pricePacakgeCopy;
        productInfo.mProductItem = productItem;
        productInfo.position = choicePosition;
        productInfo.payMethod = payMethod;
        productInfo.mCouponItem = choiceCoupon.getValue();
        return productInfo;
    }

    /**
     * Clears the coupon and drops the stored coupon list so the next getCoupons call fetches
     * again; the price cache and the other selections stay as they are.
     */
    public void reset() {
       clearChoiceCoupon();
       couponResponse = null;
    }


    /**
     * 构建购买请求
     * @return
     */
    public StudentBuyProductInput buildBuyInput() {
        // A null from buildProductInfo passes through as a null request.
        ProductInfo productInfo = buildProductInfo();
        StudentBuyProductInput buyInput = null;
        if (productInfo != null) {
            buyInput = new StudentBuyProductInput();
            buyInput.paytype = productInfo.payMethod;
            buyInput.productid = productInfo.mProductItem.getId();
            // ppi carries the index of the chosen price package.
            buyInput.ppi = productInfo.position;
            if (productInfo.mCouponItem != null) {
                buyInput.coupon_id = productInfo.mCouponItem.id;
            }
        }
        return buyInput;
    }

    /**
     * Key for priceCache built from a request's product id, package index and coupon id; two keys
     * are equal when all three match.
     */
    private static class CheckerKey {
        private final int productId;

        private final int ppi;

        private final int couponId;

        public CheckerKey(StudentBuyProductInput input) {
            this.productId = input.productid;
            this.ppi = input.ppi;
            this.couponId = input.coupon_id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CheckerKey that = (CheckerKey) o;

            return productId == that.productId && ppi == that.ppi && couponId == that.couponId;

        }

        @Override
        public int hashCode() {
            // Example: productId 2, ppi 1, couponId 3 gives (2 × 31 + 1) × 31 + 3 = 1956.
            int result = productId;
            result = 31 * result + ppi;
            result = 31 * result + couponId;
            return result;
        }

        @Override
        public String toString() {
            // Used in the cache-hit log line of checkPrice.
            final StringBuilder sb = new StringBuilder("CheckerKey{");
            sb.append("productid=").append(productId);
            sb.append(", ppi=").append(ppi);
            sb.append(", coupon_id=").append(couponId);
            sb.append('}');
            return sb.toString();
        }
    }

}
