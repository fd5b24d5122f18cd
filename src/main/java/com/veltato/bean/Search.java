/*
 * Serializable set of search filters: start and end dates, the selected statistics type, payment
 * type, refund status and order number. All six are strings that default to empty, and a loging
 * flag starts out true. Callers fill the filters through the six-argument constructor or the
 * setters. loging changes only through setLoging, and toString leaves it out.
 */
package com.veltato.bean;

import java.io.Serializable;

/**
 * Search: 搜索条数实体类
 */
public class Search implements Serializable {

    /**
     * The empty defaults survive only with the no-argument constructor. The six-argument
     * constructor overwrites them, so a null argument leaves that filter null.
     */
    private String  startDate   = "";     // 开始时间
    private String  endDate     = "";     // 结束时间
    private String  statType    = "";     // 当前点击的统计类型
    private String  payType     = "";  // 搜索项的付款方式
    private String  refundStatus = "";
    private String  orderNo = "";
    private boolean loging      = true;

    public Search(){}

    public Search(String startDate, String endDate, String statType, String payType, String refundStatus, String orderNo) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.statType = statType;
        this.payType = payType;
        this.refundStatus = refundStatus;
        this.orderNo = orderNo;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayType() {
        return payType;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStatType() {
        return statType;
    }

    public boolean isLoging() {
        return loging;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setLoging(boolean loging) {
        this.loging = loging;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStatType(String statType) {
        this.statType = statType;
    }

    @Override
    public String toString() {
        // The label reads PayType with a capital P even though the field is payType, so searches
        // of logged output must use that spelling.
        return "Search [startDate=" + startDate + ", endDate=" + endDate + ", statType=" + statType
               + ", PayType=" + payType + ", refundStatus=" + refundStatus + ", orderNo="
               + orderNo + "]";
    }

}
