/*
 * Unit checks of two entity rules that need neither Android nor the server. One is PricePacakge's
 * discounted price as a two-decimal string. The other is PayResult's status read from Alipay's
 * result string.
 */
package edu.evbetra.student.module.me.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The price of a package after its discount, and the status in Alipay's result string. */
public class PaymentRulesTest {

    /**
     * Builds a package with only price and discount set.
     */
    private static PricePacakge pack(double price, double discount) {
        PricePacakge p = new PricePacakge();
        p.price = price;
        p.discount = discount;
        return p;
    }

    @Test
    public void aDiscountBetweenZeroAndTenLowersThePrice() {
        // The discount is counted in tenths: 300 at 8 gives 300 × 8 / 10 = 240.00, and 30 at 8.5
        // gives 25.50.
        assertEquals("240.00", pack(300, 8).getDiscountPrice());
        assertEquals("25.50", pack(30, 8.5).getDiscountPrice());
        // 0 and 10 (or more) mean no discount
        assertEquals("30.00", pack(30, 0).getDiscountPrice());
        assertEquals("30.00", pack(30, 10).getDiscountPrice());
    }

    @Test
    public void theResultStatusIsReadWhereverItStands() {
        // The status is taken from the braces after resultStatus=, whether it comes first or after
        // memo.
        assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={out_trade_no=YJ1}").getResultStatus());
        assertEquals("5000", new PayResult("memo={重复请求};resultStatus={5000};result={}").getResultStatus());
        // An empty or null result string gives a null status.
        assertNull(new PayResult("").getResultStatus());
        assertNull(new PayResult(null).getResultStatus());
    }
}
