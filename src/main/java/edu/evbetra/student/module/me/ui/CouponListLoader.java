/*
 * Pages through the current user's coupons for a PagedLoader: each request asks for the page given
 * by the base class, with the count fixed at ListCouponInput.ALL_COUNT.
 */
package edu.evbetra.student.module.me.ui;

import edu.evbetra.student.module.main.api.input.PageInput;
import edu.evbetra.student.module.me.api.input.ListCouponInput;
import edu.evbetra.student.module.me.api.response.CouponResponse;
import edu.evbetra.student.utils.PagedLoader;

public class CouponListLoader extends PagedLoader<CouponResponse> {
    public CouponListLoader() {
        super(new ListCouponInput());
    }

    @Override
    protected io.reactivex.Observable<CouponResponse> request(PageInput params) {
        // Only the page number is taken from the params; the count is always ALL_COUNT, whatever
        // size the input carries.
        return CouponUtil.getCouponObservable(params.currentPage(), ListCouponInput.ALL_COUNT);
    }
}
