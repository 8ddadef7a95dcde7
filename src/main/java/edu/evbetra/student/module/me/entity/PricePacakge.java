/*
 * Serializable price package. getDiscountPrice formats getPayPrice, which applies the discount
 * only inside its valid range.
 */
package edu.evbetra.student.module.me.entity;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * 商品的一个价格包：名称、原价、天数和折扣。
 */
public class PricePacakge implements Serializable
{
    public String name;
    public double price;
    public int days;
    /**
     * 折扣，8.5 表示八五折；不在 0 到 10 之间表示不打折。
     */
    public double discount;

    public String getName()
    {
        return name;
    }

    public double getPrice()
    {
        return price;
    }

    public int getDays()
    {
        return days;
    }

    public double getDiscount()
    {
        return discount;
    }

    /**
     * 折后应付的价格
     */
    public double getPayPrice()
    {
        // Example: price 100 and discount 8.5 give 100 × 8.5 / 10 = 85. A discount of 0 or 10
        // returns 100 unchanged.
        if (discount > 0 && discount < 10)
        {
            return price * discount / 10;
        }
        return price;
    }

    /**
     * 折后价格，保留两位小数
     */
    public String getDiscountPrice()
    {
        // Always two decimals, e.g. 85 becomes 85.00.
        return new DecimalFormat("0.00").format(getPayPrice());
    }
}
