/*
 * Per-customer store statistics with counts as ints and amounts as doubles: paid count and fee,
 * realCount and realFee, refund count and fee, and discountable fee and count, plus customer id,
 * name and payment type. The eleven-argument constructor sets every field. The no-argument
 * constructor leaves the numbers at zero and the name null for the setters to fill. Nothing here
 * computes one value from another, so each total is exactly what the caller supplied.
 */
package com.veltato.bean;

/**
 * StoreData : 店面统计实体类
 */
public class StoreData {
    private int    customerId;
    private String customerName;
    private int    payCount;
    /**
     * Fees are doubles, so toString prints a whole fee of 12 as 12.0.
     */
    private double payFee;
    private int    realCount;
    private double realFee;
    private int    refundCount;
    private int    payType;       // 支付方式
    private double refundFee;
    private double discountableFee;
    /**
     * Unlike the int counts above, discountableCount is a double, so a count of 3 prints as 3.0
     * and fractional values are accepted.
     */
    private double discountableCount;

    public StoreData() {
    }

    public StoreData(int customerId, String customerName, int payCount, double payFee,
                     int realCount, double realFee, int refundCount, int payType,
                     double refundFee, double discountableFee, double discountableCount) {
        this.customerId = customerId;
        this.customerName = customerName;
        this.payCount = payCount;
        this.payFee = payFee;
        this.realCount = realCount;
        this.realFee = realFee;
        this.refundCount = refundCount;
        this.payType = payType;
        this.refundFee = refundFee;
        this.discountableFee = discountableFee;
        this.discountableCount = discountableCount;
    }

    public int getCustomerId() {
        return this.customerId;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public double getDiscountableCount() {
        return this.discountableCount;
    }

    public double getDiscountableFee() {
        return this.discountableFee;
    }

    public int getPayCount() {
        return this.payCount;
    }

    public double getPayFee() {
        return this.payFee;
    }

    public int getPayType() {
        return this.payType;
    }

    public int getRealCount() {
        return this.realCount;
    }

    public double getRealFee() {
        return this.realFee;
    }

    public int getRefundCount() {
        return this.refundCount;
    }

    public double getRefundFee() {
        return this.refundFee;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDiscountableCount(double discountableCount) {
        this.discountableCount = discountableCount;
    }

    public void setDiscountableFee(double discountableFee) {
        this.discountableFee = discountableFee;
    }

    public void setPayCount(int payCount) {
        this.payCount = payCount;
    }

    public void setPayFee(double payFee) {
        this.payFee = payFee;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setRealCount(int realCount) {
        this.realCount = realCount;
    }

    public void setRealFee(double realFee) {
        this.realFee = realFee;
    }

    public void setRefundCount(int refundCount) {
        this.refundCount = refundCount;
    }

    public void setRefundFee(double refundFee) {
        this.refundFee = refundFee;
    }

    @Override
    public String toString() {
        // Every field is included. Numbers print unquoted, and only customerName is wrapped in
        // single quotes.
        return "StoreData{" + "customerId=" + customerId + ", customerName='" + customerName + '\''
               + ", payCount=" + payCount + ", payFee=" + payFee + ", realCount=" + realCount
               + ", realFee=" + realFee + ", refundCount=" + refundCount + ", payType=" + payType
               + ", refundFee=" + refundFee + ", discountableFee=" + discountableFee
               + ", discountableCount=" + discountableCount + '}';
    }
}
