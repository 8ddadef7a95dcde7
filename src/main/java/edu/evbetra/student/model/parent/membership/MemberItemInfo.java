/*
 * Holds one membership entry: ids, a status code, an end date kept as text, a count of valid days,
 * and product fields for id, purchase type, product type and level name. Each private field has a
 * plain getter and setter pair, and no method checks or derives anything. The values are only what
 * a caller or deserializer sets.
 */
package edu.evbetra.student.model.parent.membership;

public class MemberItemInfo {
    private int cid;
    private int status;         //会员状态
    /**
     * Kept as a raw string, so any parsing into a date, and its format, is up to whoever reads
     * this object.
     */
    private String effectiveenddate;
    private int effctivedays; //有效期天数
    private int product_id;
    private int purchasetype;
    private int product_producttype; //产品类型
    private String product_name; //会员级别名字

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEffectiveenddate() {
        return effectiveenddate;
    }

    public void setEffectiveenddate(String effectiveenddate) {
        this.effectiveenddate = effectiveenddate;
    }

    public int getEffctivedays() {
        return effctivedays;
    }

    public void setEffctivedays(int effctivedays) {
        this.effctivedays = effctivedays;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getPurchasetype() {
        return purchasetype;
    }

    public void setPurchasetype(int purchasetype) {
        this.purchasetype = purchasetype;
    }

    public int getProduct_producttype() {
        return product_producttype;
    }

    public void setProduct_producttype(int product_producttype) {
        this.product_producttype = product_producttype;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }
}
