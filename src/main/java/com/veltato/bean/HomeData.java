/*
 * Holds three money amounts as doubles, set through the constructor or setters and printed by
 * toString.
 */
package com.veltato.bean;

public class HomeData {

    private double payFee; //支付金额
    private double realFee;//实收金额
    private double refundFee; //退款金额

    public HomeData() {
    }

    public HomeData(double payFee, double realFee, double refundFee) {
        this.payFee = payFee;
        this.realFee = realFee;
        this.refundFee = refundFee;
    }

    public double getPayFee() {
        return payFee;
    }

    public double getRealFee() {
        return realFee;
    }

    public double getRefundFee() {
        return refundFee;
    }

    public void setPayFee(double payFee) {
        this.payFee = payFee;
    }

    public void setRealFee(double realFee) {
        this.realFee = realFee;
    }

    public void setRefundFee(double refundFee) {
        this.refundFee = refundFee;
    }

    @Override
    public String toString() {
        // Each amount is wrapped in single quotes even though it is a number, so new
        // HomeData(12.5, 10.0, 2.5) prints HomeData{payFee='12.5', realFee='10.0',
        // refundFee='2.5'}.
        return "HomeData{" +
                "payFee='" + payFee + '\'' +
                ", realFee='" + realFee + '\'' +
                ", refundFee='" + refundFee + '\'' +
                '}';
    }
}
