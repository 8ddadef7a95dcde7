/*
 * Keeps only resultStatus from a raw result string. It stays null for empty input, or when no part
 * starts with resultStatus.
 */
package edu.evbetra.student.module.me.entity;

import android.text.TextUtils;

/**
 * 支付宝支付结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult
{
    private String resultStatus;

    public PayResult(String rawResult)
    {
        if (TextUtils.isEmpty(rawResult))
        {
            return;
        }
        for (String item : rawResult.split(";"))
        {
            if (item.startsWith("resultStatus"))
            {
                // For resultStatus={9000} the cut starts two characters past "={" and ends at the
                // last brace, giving 9000.
                resultStatus = item.substring(item.indexOf("={") + 2, item.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus()
    {
        return resultStatus;
    }
}
