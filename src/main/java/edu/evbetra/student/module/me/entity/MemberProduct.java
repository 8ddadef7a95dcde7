/*
 * Member product list response. The field is named data to match the response key, while the
 * accessors expose it as products.
 */
package edu.evbetra.student.module.me.entity;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员商品列表，服务端把商品放在 data 里。
 */
public class MemberProduct extends BaseResponse
{
    private ArrayList<ProductItem> data;

    public List<ProductItem> getProducts()
    {
        return data;
    }

    public void setProducts(ArrayList<ProductItem> products)
    {
        this.data = products;
    }
}
