/*
 * Serializable record of per-month statistics and order details: counts, month number, creation
 * date, paid and refunded amounts as doubles, order status, payment type, device serial, order
 * numbers and a transaction id. The twelve-argument constructor sets every field except uOrderNo,
 * which only setuOrderNo assigns. toString leaves uOrderNo out as well.
 */
package com.veltato.bean;

import java.io.Serializable;

/**
 * Month: 每月统计信息实体类
 */
public class Month implements Serializable {

    /**
     * Boxed Long, so id can be null, while the primitive counters below default to zero.
     */
    private Long               id;

    private int                count;

    private int                month;

    private int                billsCount;

    private String             createdDate;

    /**
     * Amounts are stored as double, so adding 0.1 and 0.2 gives 0.30000000000000004 rather than
     * exactly 0.3.
     */
    private double             payFee;

    private double             refundFee;

    /**
     * The constructor takes no parameter for this field, so it stays null until setuOrderNo is
     * called.
     */
    private String             uOrderNo;

    private int                orderStatus;

    private int                payType;// 支付类型

    private String             deviceSerialNum;
    private String             orderNo;
    private String             transactionId;

    /**
     * The semicolon after the empty body is an empty member declaration and has no effect.
     */
    public Month() {
    };

    public Month(Long id, int count, int month, int billsCount, String createdDate,
                 double payFee, double refundFee, int orderStatus, int payType,
                 String deviceSerialNum, String orderNo, String transactionId) {
        this.id = id;
        this.count = count;
        this.month = month;
        this.billsCount = billsCount;
        this.createdDate = createdDate;
        this.payFee = payFee;
        this.refundFee = refundFee;
        this.orderStatus = orderStatus;
        this.payType = payType;
        this.deviceSerialNum = deviceSerialNum;
        this.orderNo = orderNo;
        this.transactionId = transactionId;
    }

    public int getBillsCount() {
        return billsCount;
    }

    public int getCount() {
        return count;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getDeviceSerialNum() {
        return deviceSerialNum;
    }

    public Long getId() {
        return id;
    }

    public int getMonth() {
        return month;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public double getPayFee() {
        return payFee;
    }

    public int getPayType() {
        return payType;
    }

    public double getRefundFee() {
        return refundFee;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * The accessor names keep a lowercase u after get and set, so Java bean introspection reports
     * the property as uOrderNo.
     */
    public String getuOrderNo() {
        return uOrderNo;
    }

    public void setBillsCount(int billsCount) {
        this.billsCount = billsCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setDeviceSerialNum(String deviceSerialNum) {
        this.deviceSerialNum = deviceSerialNum;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPayFee(double payFee) {
        this.payFee = payFee;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setRefundFee(double refundFee) {
        this.refundFee = refundFee;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setuOrderNo(String uOrderNo) {
        this.uOrderNo = uOrderNo;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null createdDate prints as
        // createdDate='null', while the numeric fields print bare.
        return "Month{" + "id=" + id + ", count=" + count + ", month=" + month + ", billsCount="
                + billsCount + ", createdDate='" + createdDate + '\'' + ", payFee=" + payFee
                + ", refundFee=" + refundFee + ", orderStatus=" + orderStatus + ", payType="
                + payType + ", deviceSerialNum='" + deviceSerialNum + '\'' + ", orderNo='"
                + orderNo + '\'' + ", transactionId='" + transactionId + '\'' + '}';
    }
}
