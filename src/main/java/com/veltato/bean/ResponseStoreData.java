/*
 * Per-store statistics record in whole-number form: every count and amount, payType included, is a
 * long, alongside a name, a currency string and a treeId. It is filled either through the
 * no-argument constructor and setters or through the ten-argument constructor, and printed by
 * toString. Unlike StoreData, it keeps fees as longs rather than doubles and customerId as a long
 * rather than an int.
 */
package com.veltato.bean;

/**
 * ResponseStoreData : 店面统计实体类
 */
public class ResponseStoreData {
    private String name;
    /**
     * The currency is a free-form string, and nothing here checks its value.
     */
    private String currency;
    private long   customerId;
    private long   payCount;
    private long   payFee;
    /**
     * payType is a long here while the other beans hold it as an int, so passing it to one of
     * those fields needs a cast.
     */
    private long   payType;
    /**
     * realFee is stored as given and never computed from payFee or refundFee. The three values can
     * disagree if a caller sets them separately.
     */
    private long   realFee;
    private long   refundCount;
    private long   refundFee;
    private String treeId;

    public ResponseStoreData() {

    }

    public ResponseStoreData(String name, String currency, long customerId, long payCount,
                             long payFee, long payType, long realFee, long refundCount,
                             long refundFee, String treeId) {
        this.name = name;
        this.currency = currency;
        this.customerId = customerId;
        this.payCount = payCount;
        this.payFee = payFee;
        this.payType = payType;
        this.realFee = realFee;
        this.refundCount = refundCount;
        this.refundFee = refundFee;
        this.treeId = treeId;
    }

    public String getCurrency() {
        return currency;
    }

    public long getCustomerId() {
        return customerId;
    }

    public String getName() {
        return name;
    }

    public long getPayCount() {
        return payCount;
    }

    public long getPayFee() {
        return payFee;
    }

    public long getPayType() {
        return payType;
    }

    public long getRealFee() {
        return realFee;
    }

    public long getRefundCount() {
        return refundCount;
    }

    public long getRefundFee() {
        return refundFee;
    }

    public String getTreeId() {
        return treeId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayCount(long payCount) {
        this.payCount = payCount;
    }

    public void setPayFee(long payFee) {
        this.payFee = payFee;
    }

    public void setPayType(long payType) {
        this.payType = payType;
    }

    public void setRealFee(long realFee) {
        this.realFee = realFee;
    }

    public void setRefundCount(long refundCount) {
        this.refundCount = refundCount;
    }

    public void setRefundFee(long refundFee) {
        this.refundFee = refundFee;
    }

    public void setTreeId(String treeId) {
        this.treeId = treeId;
    }

    @Override
    public String toString() {
        return "ResponseStoreData{" + "name='" + name + '\'' + ", currency='" + currency + '\''
               + ", customerId=" + customerId + ", payCount=" + payCount + ", payFee=" + payFee
               + ", payType=" + payType + ", realFee=" + realFee + ", refundCount=" + refundCount
               + ", refundFee=" + refundFee + ", treeId='" + treeId + '\'' + '}';
    }
}
