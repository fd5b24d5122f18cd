/*
 * Response for the merchant home daily summary: a code plus a nested MerchantHome with three long
 * amounts. Using longs keeps fen totals exact, with no floating-point rounding.
 */
package com.veltato.bean;

/**
 * 商户首页当日汇总的返回，金额为整数（分）。
 */
public class ResponsemerchantHome {
    private int code;
    private MerchantHome data;

    public int getCode() {
        return code;
    }

    public MerchantHome getData() {
        return data;
    }

    public static class MerchantHome {
        private long realFee;   // 实收金额
        private long payFee;    // 支付金额
        private long refundFee; // 退款金额

        public long getRealFee() {
            return realFee;
        }

        public long getPayFee() {
            return payFee;
        }

        public long getRefundFee() {
            return refundFee;
        }
    }
}
