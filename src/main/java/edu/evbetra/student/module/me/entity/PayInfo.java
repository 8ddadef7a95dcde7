/*
 * Purchase response filled by Gson. Its public fields are named after the JSON keys, which is why
 * tradeno_yijiao and wechat_params keep their underscores, and each has a plain getter. The nested
 * WeiXinInfo keeps every payment parameter, timestamp included, as a string.
 */
package edu.evbetra.student.module.me.entity;

import com.google.gson.annotations.SerializedName;

import edu.evbetra.student.module.main.entity.BaseResponse;

/**
 * 购买商品的返回：核价时的价格，支付宝的订单串 params，微信的支付参数和订单号。
 */
public class PayInfo extends BaseResponse
{
    public String price;
    public String params;
    public String tradeno_yijiao;
    /**
     * Null when the response has no wechat_params object.
     */
    public WeiXinInfo wechat_params;

    public String getPrice()
    {
        return price;
    }

    public String getParams()
    {
        return params;
    }

    public String getTradeno_yijiao()
    {
        return tradeno_yijiao;
    }

    public WeiXinInfo getWechat_params()
    {
        return wechat_params;
    }

    /**
     * 调起微信支付所需的参数
     */
    public static class WeiXinInfo
    {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        /**
         * package is a Java keyword and cannot be a field name, so SerializedName maps the JSON
         * key package onto packageValue.
         */
        @SerializedName("package")
        public String packageValue;
        public String sign;

        public String getAppid()
        {
            return appid;
        }

        public String getPartnerid()
        {
            return partnerid;
        }

        public String getPrepayid()
        {
            return prepayid;
        }

        public String getNoncestr()
        {
            return noncestr;
        }

        public String getTimestamp()
        {
            return timestamp;
        }

        public String getPackageValue()
        {
            return packageValue;
        }

        public String getSign()
        {
            return sign;
        }
    }
}
