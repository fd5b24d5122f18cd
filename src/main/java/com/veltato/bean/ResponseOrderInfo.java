/*
 * Response envelope for an order lookup: an integer code, a message string and one nested DataBean
 * that holds the order record. Neither class declares constructors or toString. A fresh
 * ResponseOrderInfo therefore has code zero and null data and message until its setters run.
 * Readers must check getData for null before reading any order field. DataBean keeps amounts as
 * ints and times and the device id as longs, unlike the double amounts in Month and RefundOrder.
 */
package com.veltato.bean;

public class ResponseOrderInfo {
    /**
     * Defaults to zero when never set, so an unset code cannot be told apart from a code of zero.
     */
    private int           code;
    /**
     * Stays null until setData is called, so callers that chain through getData must handle that
     * case.
     */
    private DataBean      data;
    private String        message;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Static nested class, so it can be created without an enclosing ResponseOrderInfo and holds
     * no reference to one.
     */
    public static class DataBean {
        /**
         * buyerPayFee, payFee, refundFee and totalFee are ints, while Month and RefundOrder hold
         * amounts as doubles. Moving a value between these types changes its type, and this class
         * does no unit conversion.
         */
        private int       buyerPayFee;
        private int       channelType;
        /**
         * createdTime and payTime are plain longs with no conversion here, so their unit and epoch
         * are whatever the setter supplies.
         */
        private long      createdTime;
        private int       currencyType;
        private int       customerId;
        private long      deviceId;
        private String    deviceSerialNum;
        private String    goodsDesc;
        /**
         * Boxed Long, so the order id can be null. Unboxing a null id into a long throws
         * NullPointerException.
         */
        private Long      id;
        private int       orderStatus;
        private String    outTradeNo;
        private String    payFailedReason;
        private int       payFee;
        /**
         * payStatus, orderStatus and refundStatus are plain ints with no named constants in this
         * class. An unset status cannot be told apart from a status of zero.
         */
        private int       payStatus;
        private long      payTime;
        private int       payType;
        private int       refundCount;
        private int       refundFee;
        private int       refundStatus;
        private int       totalFee;
        private int       tradeType;
        private String    transactionId;
        private String    treeId;
        private String    uOrderNo;

        public int getBuyerPayFee() {
            return buyerPayFee;
        }

        public int getChannelType() {
            return channelType;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public int getCurrencyType() {
            return currencyType;
        }

        public int getCustomerId() {
            return customerId;
        }

        public long getDeviceId() {
            return deviceId;
        }

        public String getDeviceSerialNum() {
            return deviceSerialNum;
        }

        public String getGoodsDesc() {
            return goodsDesc;
        }

        public Long getId() {
            return id;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public String getOutTradeNo() {
            return outTradeNo;
        }

        public String getPayFailedReason() {
            return payFailedReason;
        }

        public int getPayFee() {
            return payFee;
        }

        public int getPayStatus() {
            return payStatus;
        }

        public long getPayTime() {
            return payTime;
        }

        public int getPayType() {
            return payType;
        }

        public int getRefundCount() {
            return refundCount;
        }

        public int getRefundFee() {
            return refundFee;
        }

        public int getRefundStatus() {
            return refundStatus;
        }

        public int getTotalFee() {
            return totalFee;
        }

        public int getTradeType() {
            return tradeType;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getTreeId() {
            return treeId;
        }

        /**
         * These accessors use a capital U after get and set. Java bean introspection keeps the
         * property name as UOrderNo because its first two letters are uppercase. Month's
         * getuOrderNo yields uOrderNo instead.
         */
        public String getUOrderNo() {
            return uOrderNo;
        }

        public void setBuyerPayFee(int buyerPayFee) {
            this.buyerPayFee = buyerPayFee;
        }

        public void setChannelType(int channelType) {
            this.channelType = channelType;
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public void setCurrencyType(int currencyType) {
            this.currencyType = currencyType;
        }

        public void setCustomerId(int customerId) {
            this.customerId = customerId;
        }

        public void setDeviceId(long deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceSerialNum(String deviceSerialNum) {
            this.deviceSerialNum = deviceSerialNum;
        }

        public void setGoodsDesc(String goodsDesc) {
            this.goodsDesc = goodsDesc;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setOrderStatus(int orderStatus) {
            this.orderStatus = orderStatus;
        }

        public void setOutTradeNo(String outTradeNo) {
            this.outTradeNo = outTradeNo;
        }

        public void setPayFailedReason(String payFailedReason) {
            this.payFailedReason = payFailedReason;
        }

        public void setPayFee(int payFee) {
            this.payFee = payFee;
        }

        public void setPayStatus(int payStatus) {
            this.payStatus = payStatus;
        }

        public void setPayTime(long payTime) {
            this.payTime = payTime;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }

        public void setRefundCount(int refundCount) {
            this.refundCount = refundCount;
        }

        public void setRefundFee(int refundFee) {
            this.refundFee = refundFee;
        }

        public void setRefundStatus(int refundStatus) {
            this.refundStatus = refundStatus;
        }

        public void setTotalFee(int totalFee) {
            this.totalFee = totalFee;
        }

        public void setTradeType(int tradeType) {
            this.tradeType = tradeType;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        public void setTreeId(String treeId) {
            this.treeId = treeId;
        }

        public void setUOrderNo(String uOrderNo) {
            this.uOrderNo = uOrderNo;
        }
    }
}
