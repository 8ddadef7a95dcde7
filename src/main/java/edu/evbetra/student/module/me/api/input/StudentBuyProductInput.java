/*
 * Builds the purchase request from the chosen product, ppi, payment type, coupon and check price.
 * Each int is written as a decimal string.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class StudentBuyProductInput extends BaseInput {

    //选中的产品id
    public int productid;
    public int ppi;
    //支付类型
    public int paytype;
    //优惠券对应id
    public int coupon_id;
    public int check_price;

    @Override
    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "purchase");
        params.put("productid", String.valueOf(productid));
        params.put("ppi", String.valueOf(ppi));
        params.put("paytype", String.valueOf(paytype));
        // coupon_id defaults to 0 when never set, and that 0 is still sent.
        params.put("coupon_id", String.valueOf(coupon_id));
        // discount is not a field; every purchase request sends it as "1".
        params.put("discount", String.valueOf(1));
        params.put("check_price", String.valueOf(check_price));
        return params;
    }
}
