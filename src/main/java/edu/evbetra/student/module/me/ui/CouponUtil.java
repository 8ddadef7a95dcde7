/*
 * Requests the logged-in student's coupon list and handles coupon values. It builds list requests
 * from the login state, subscribes with a callback, shows a toast when a request fails, formats
 * discount levels, and splits coupons into those usable and not usable at a given price.
 */
package edu.evbetra.student.module.me.ui;

import android.support.annotation.NonNull;
import android.util.Log;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.api.SchedulerObservable;
import edu.evbetra.student.module.me.api.input.ListCouponInput;
import edu.evbetra.student.module.me.api.response.CouponResponse;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.function.Callback;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.List;

public class CouponUtil {
    /**
     * Returns the request without subscribing, so the caller (such as CouponListLoader) decides
     * when it runs.
     */
    public static SchedulerObservable<CouponResponse> getCouponObservable(int page, int count){
        Log.i("====_CouponUtil", "getCouponObservable() called with: page = [" + page + "]");
        final ListCouponInput input = buildInput(page, count);
        return ApiProvider.getMeApi().listCoupon(input.toMap());
    }

    /**
     * Passes success to the callback; on error it shows the have_no_coupon toast instead.
     */
    private static Observer subscribeCoupons(SchedulerObservable<CouponResponse> observable, Callback<CouponResponse> callback) {
        return observable.subscribeWith(
                ResponseObserver.subscribeWithError(callback, e->{
                    ToastUtils.showToast(YjyxApplication.getAppContext(), R.string.have_no_coupon);
                })
        );
    }

    /**
     * Fetches the default page with ALL_COUNT and returns the observer so the caller holds the
     * subscription.
     */
    public static Observer fetchCoupons(Callback<CouponResponse> callback){
        final ListCouponInput input = buildInput(ListCouponInput.DEFAULT_PAGE, ListCouponInput.ALL_COUNT);
        return subscribeCoupons(ApiProvider.getMeApi().listCoupon(input.toMap()), callback);
    }


    /**
     * Level 85 gives 8.5, and a fractional part of 0.5 selects "%.1f", giving "8.5". Level 80
     * gives 8.0 with no fractional part, so "%.0f" gives "8".
     */
    public static String formatDiscount(int discountLevel){
        final double discount = discountLevel / 10d;
        final int wholeDiscount = discountLevel/10;

        if (discount-wholeDiscount < Double.MIN_NORMAL){
            return String.format("%.0f", discount);
        } else {
            return String.format("%.1f", discount);
        }
    }

    /**
     * A coupon is usable only with status 1 and a minimum no higher than the price; a minimum
     * equal to the price counts as usable.
     */
    public static boolean isUsable(CouponResponse.CouponItem item, double price) {
        return item.status == 1 &&
                item.minimum <= price;
    }

    /**
     * Mirrors isUsable for status-1 coupons; coupons with other statuses fail both checks.
     */
    public static boolean isUnusable(CouponResponse.CouponItem item, double price) {
        return item.status == 1 &&
                item.minimum > price;
    }

    /**
     * Runs synchronously through blockingGet and keeps the input order.
     */
    public static List<CouponResponse.CouponItem> filterUsable(double price, Iterable<CouponResponse.CouponItem> items) {
        return Observable.fromIterable(items).filter(item -> isUsable(item, price)).toList().blockingGet();
    }

    public static List<CouponResponse.CouponItem> filterUnusable(double price, Iterable<CouponResponse.CouponItem> items) {
        return Observable.fromIterable(items).filter(item -> isUnusable(item, price)).toList().blockingGet();
    }

    @NonNull
    private static ListCouponInput buildInput(int page, int count) {
        final ListCouponInput input = new ListCouponInput();
        input.user_id = AppState.getLoginResponse().student_uid;
        input.page = page;
        input.count = count;
        return input;
    }
}
