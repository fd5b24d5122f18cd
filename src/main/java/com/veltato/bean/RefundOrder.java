/*
 * Serializable record of one refund: order number, refunded amount as a double, integer payment
 * type, refund time kept as a string, and transaction id. It is either built empty and filled by
 * the setters, or built whole by the five-argument constructor.
 */
package com.veltato.bean;

import java.io.Serializable;

/**
 * RefundOrder: 退款订单实体类
 */
public class RefundOrder implements Serializable {
    private String orderNo;

    private double refundFee;

    private int payType; //支付类型

    /**
     * The refund time is kept as text, so no date parsing or time-zone handling happens here.
     * Ordering or comparing refund times needs parsing outside this class.
     */
    private String refundTime;

    private String transactionId;

    public RefundOrder() {
    }

    public RefundOrder(String orderNo, double refundFee, int payType, String refundTime, String transactionId) {
        this.orderNo = orderNo;
        this.refundFee = refundFee;
        this.payType = payType;
        this.refundTime = refundTime;
        this.transactionId = transactionId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getPayType() {
        return payType;
    }

    public double getRefundFee() {
        return refundFee;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setRefundFee(double refundFee) {
        this.refundFee = refundFee;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String toString() {
        // Every value is quoted, numeric ones included. For example, refundFee 12.5 prints as
        // refundFee='12.5' and payType 2 prints as payType='2'.
        return "RefundOrder{" +
               "orderNo='" + orderNo + '\'' +
               ", refundFee='" + refundFee + '\'' +
               ", payType='" + payType + '\'' +
               ", refundTime='" + refundTime + '\'' +
               ", transactionId='" + transactionId + '\'' +
               '}';
    }
}
