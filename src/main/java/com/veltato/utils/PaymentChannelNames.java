/*
 * Turns Chinese payment channel labels into the app's localized display names from string
 * resources; labels it does not know are returned unchanged.
 */
package com.veltato.utils;

import android.content.Context;

import com.veltato.paipaidudit.R;

public class PaymentChannelNames {
    private static PaymentChannelNames instance;

    private PaymentChannelNames() {
    }

    public static synchronized PaymentChannelNames getInstance() {
        if (instance == null) {
            instance = new PaymentChannelNames();
        }
        return instance;
    }

    /**
     * paymentChannel must not be null, because a switch on a null String throws
     * NullPointerException. Matching is exact, so a label with extra spaces falls to default.
     */
    public String getChannelName(Context context, String paymentChannel) {
        int resId;
        switch (paymentChannel) {
            case "支付宝":
                resId = R.string.alipay;
                break;
            case "浦发":
                resId = R.string.spdb;
                break;
            case "银联":
                resId = R.string.unionpay;
                break;
            case "威富通":
                resId = R.string.swiftpass;
                break;
            case "QQ钱包":
                resId = R.string.qqwallet;
                break;
            case "微信":
                resId = R.string.wechatpay;
                break;
            case "和包":
                resId = R.string.ewallet;
                break;
            case "翼支付":
                resId = R.string.bestpay;
                break;
            case "百度":
                resId = R.string.baiduwallet;
                break;
            default:
                return paymentChannel;
        }
        // Resolved through the given context, so the name follows that context's locale.
        return context.getString(resId);
    }
}
