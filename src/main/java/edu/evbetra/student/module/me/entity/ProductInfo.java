/*
 * Groups what is chosen for one purchase: product, price package, optional coupon, pay method and
 * list position; the NonNull and Nullable marks are lint hints, not runtime checks.
 */
package edu.evbetra.student.module.me.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import edu.evbetra.student.module.me.api.response.CouponResponse;

public class ProductInfo
{
    @Nullable
    public CouponResponse.CouponItem mCouponItem;
    @NonNull
    public PricePacakge mPricePacakge;
    @NonNull
    public ProductItem mProductItem;
    public int payMethod;
    public int position;
}
