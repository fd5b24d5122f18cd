/*
 * Serializable bill entry shaped for display: order number, status, payment icon, timestamp,
 * amount and detailed payment method, all held as strings. Nothing is parsed or formatted here, so
 * every value keeps the text its caller supplied through the six-argument constructor or the
 * setters.
 */
package com.veltato.bean;

import java.io.Serializable;

/**
 * TransacData : 账单数据实体类
 */
public class TransacData implements Serializable {

    private String order; // 订单号
    private String transacstatus; // 账单状态
    private String payimg; // 支付方式图标
    /**
     * The timestamp is text, so sorting entries by this field compares characters rather than
     * times. For example, "9" sorts after "10".
     */
    private String time; // 订单时间戳
    /**
     * The amount is also text, so totalling entries requires parsing each value first.
     */
    private String amount; // 订单金额
    private String paymentmethod; // 详细的支付方式

    public TransacData() {

    }

    public TransacData(String order, String transacstatus, String payimg, String time,
                       String amount, String paymentmethod) {
        this.order = order;
        this.transacstatus = transacstatus;
        this.payimg = payimg;
        this.time = time;
        this.amount = amount;
        this.paymentmethod = paymentmethod;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrder() {
        return order;
    }

    public String getPayimg() {
        return payimg;
    }

    public String getPaymentmethod() {
        return paymentmethod;
    }

    public String getTime() {
        return time;
    }

    public String getTransacstatus() {
        return transacstatus;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setPayimg(String payimg) {
        this.payimg = payimg;
    }

    public void setPaymentmethod(String paymentmethod) {
        this.paymentmethod = paymentmethod;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTransacstatus(String transacstatus) {
        this.transacstatus = transacstatus;
    }

    @Override
    public String toString() {
        return "TransacData [order=" + order + ", transacstatus=" + transacstatus + ", payimg="
               + payimg + ", time=" + time + ", amount=" + amount + ", paymentmethod="
               + paymentmethod + "]";
    }
}
