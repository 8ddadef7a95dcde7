/*
 * Plain data holder for one membership item: ids, product name and type, purchase type, status, a
 * day count and an end date, each reached through its own getter and setter with no checks or
 * conversion.
 */
package edu.evbetra.student.module.me.entity;

public class MemberItemInfo
{
    private int cid;
    /**
     * Stored as given; nothing here derives it from effectiveenddate or keeps the two in step.
     */
    private int effctivedays;
    /**
     * Kept as the raw String; nothing here parses or validates the date.
     */
    private String effectiveenddate;
    private int product_id;
    private String product_name;
    private int product_producttype;
    private int purchasetype;
    /**
     * Any int is accepted; unlike ProductItem's memberStatus it carries no MemberStatus
     * annotation, so lint does not restrict it.
     */
    private int status;

    public int getCid()
    {
        return cid;
    }

    public int getEffctivedays()
    {
        return effctivedays;
    }

    public String getEffectiveenddate()
    {
        return effectiveenddate;
    }

    public int getProduct_id()
    {
        return product_id;
    }

    public String getProduct_name()
    {
        return product_name;
    }

    public int getProduct_producttype()
    {
        return product_producttype;
    }

    public int getPurchasetype()
    {
        return purchasetype;
    }

    public int getStatus()
    {
        return status;
    }

    public void setCid(int cid)
    {
        this.cid = cid;
    }

    public void setEffctivedays(int effctivedays)
    {
        this.effctivedays = effctivedays;
    }

    public void setEffectiveenddate(String effectiveenddate)
    {
        this.effectiveenddate = effectiveenddate;
    }

    public void setProduct_id(int product_id)
    {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name)
    {
        this.product_name = product_name;
    }

    public void setProduct_producttype(int product_producttype)
    {
        this.product_producttype = product_producttype;
    }

    public void setPurchasetype(int purchasetype)
    {
        this.purchasetype = purchasetype;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }
}
