/*
 * Builds the payment prompt by joining four resource strings and the amount: the pay type's label,
 * the received label, the formatted amount and the unit string, all looked up through the given
 * context. The two getPayTypeText overloads differ only in the unit of the amount, and getPayText
 * forwards to the fen version.
 */
package com.veltato.utils;

import android.content.Context;

import com.veltato.paipaidudit.R;

/**
 * 收款提示文字："<支付方式>收款<金额>元"，通知、语音播报和门店页设备卡片共用。
 * 支付方式编号与 MonthBillItemAdapter、TransactionDetailActivity 相同。
 */
public class PayTypeTextHelper {
    private static PayTypeTextHelper instance;

    private PayTypeTextHelper() {
    }

    public static synchronized PayTypeTextHelper getInstance() {
        if (instance == null) {
            instance = new PayTypeTextHelper();
        }
        return instance;
    }

    /** Pay type code to its label, as in MonthBillItemAdapter; also the order rows' and pay type filters' label. */
    public static int getPayTypeName(int payType) {
        // Codes 1 to 5, 10, 12 and 13 have their own label; every other code, including 0 and
        // negative values, falls back to R.string.qt.
        switch (payType) {
            case 1:
                return R.string.wxzf;
            case 2:
                return R.string.zfbzf;
            case 3:
                return R.string.pfzf;
            case 4:
                return R.string.bdzf;
            case 5:
                return R.string.hb;
            case 10:
                return R.string.qqqbzf;
            case 12:
                return R.string.ylzf;
            case 13:
                return R.string.xyyh;
            default:
                return R.string.qt;
        }
    }

    private String getText(Context context, int payType, String yuan) {
        return context.getString(getPayTypeName(payType)) + context.getString(R.string.lbl_received) + yuan + context.getString(R.string.y);
    }

    /** fee 为分（推送里的原始金额） */
    public String getPayTypeText(Context context, int payType, long fee) {
        // For example, pay type 2 with 1234 fen gives the zfbzf label, the received label, "12.34"
        // and the y string; an int argument picks this overload over the float one, so it is read
        // as fen.
        return getText(context, payType, SystemUtils.formatDecimal(fee));
    }

    /** fee 为元（已经换算过的金额） */
    public String getPayTypeText(Context context, int payType, float fee) {
        return getText(context, payType, SystemUtils.formatYuan(fee));
    }

    /** 通知和语音播报用，fee 为分 */
    public String getPayText(Context context, int payType, long fee) {
        return getPayTypeText(context, payType, fee);
    }
}
