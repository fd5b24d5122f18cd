/*
 * Carries one record of device, customer, order, fee and date values in a Serializable bean, so
 * instances can be written with Java object serialization. It is filled either field by field
 * through the no-argument constructor and setters, or all at once through the thirty-one-argument
 * constructor. Getters return stored values unchanged and toString prints every field, so the
 * object only holds data and makes no decisions of its own.
 */
package com.veltato.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance also serializes the list of Month values, so writing one with a
 * non-empty list fails with NotSerializableException unless Month is serializable too.
 */
public class DeviceList implements Serializable {

    /**
     * Primitive fields start as false or 0 when the no-argument constructor is used, so an unset
     * count and a real count of zero cannot be told apart.
     */
    private boolean connected;
    private int customerId;
    private String customerName;
    private String modelCode;
    private int modelType;
    private String serialNum;
    private String deviceSerialNum;
    /**
     * Boxed, unlike customerId, so it starts as null; unboxing getId() into a long before an id is
     * set throws NullPointerException.
     */
    private Long id;
    private String name;
    /**
     * Amounts use three numeric types here: payFee, realFee and refundFee are double, totalFee is
     * int and fee is float, so moving a value between them can drop the fraction (an int cannot
     * hold 12.5) or lose precision (a float keeps only about seven significant digits).
     */
    private double payFee;
    private int payCount;
    private int refundCount;
    private double realFee;
    private int realCount;
    private int orderStatus;
    /**
     * payTime and time are long, wide enough for values past the int range that the int fields
     * here cannot hold.
     */
    private long payTime;
    private int payType;
    private int totalFee;
    private double refundFee;
    private String orderNo;
    private String reason;
    private int count;
    private String date;
    /**
     * Named with a capital S while its constructor and setter parameter is lowercase stringdate;
     * Java identifiers are case-sensitive, so the two are distinct and the assignment needs no
     * this qualifier.
     */
    private String Stringdate;
    private int year;
    /**
     * Stored by reference, so a caller that later changes the list it passed in also changes what
     * getList returns.
     */
    private List<Month> list;
    private long time;
    private int type;
    private float fee;

    /**
     * createdDate, date and Stringdate are all kept as plain strings, never parsed, so no format
     * is enforced on any of them.
     */
    private String createdDate;
    private String transactionId;

    public DeviceList() {
    }

    /**
     * Thirty-one parameters are assigned in declaration order without checks; runs of same-typed
     * neighbours such as payCount, refundCount or orderNo, reason make swapped arguments compile
     * silently.
     */
    public DeviceList(boolean connected, int customerId, String customerName, String modelCode, int modelType, String serialNum, String deviceSerialNum, Long id, String name, double payFee, int payCount, int refundCount, double realFee, int realCount, int orderStatus, long payTime, int payType, int totalFee, double refundFee, String orderNo, String reason, int count, String date, String stringdate, int year, List<Month> list, long time, int type, float fee, String createdDate, String transactionId) {
        this.connected = connected;
        this.customerId = customerId;
        this.customerName = customerName;
        this.modelCode = modelCode;
        this.modelType = modelType;
        this.serialNum = serialNum;
        this.deviceSerialNum = deviceSerialNum;
        this.id = id;
        this.name = name;
        this.payFee = payFee;
        this.payCount = payCount;
        this.refundCount = refundCount;
        this.realFee = realFee;
        this.realCount = realCount;
        this.orderStatus = orderStatus;
        this.payTime = payTime;
        this.payType = payType;
        this.totalFee = totalFee;
        this.refundFee = refundFee;
        this.orderNo = orderNo;
        this.reason = reason;
        this.count = count;
        this.date = date;
        Stringdate = stringdate;
        this.year = year;
        this.list = list;
        this.time = time;
        this.type = type;
        this.fee = fee;
        this.createdDate = createdDate;
        this.transactionId = transactionId;
    }

    public int getCount() {
        return count;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDate() {
        return date;
    }

    public String getDeviceSerialNum() {
        return deviceSerialNum;
    }

    public float getFee() {
        return fee;
    }

    /**
     * May return null when no id was set, since the field is a Long.
     */
    public Long getId() {
        return id;
    }

    /**
     * Returns the stored reference itself, so edits through it change this object's list.
     */
    public List<Month> getList() {
        return list;
    }

    public String getModelCode() {
        return modelCode;
    }

    public int getModelType() {
        return modelType;
    }

    public String getName() {
        return name;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getPayCount() {
        return payCount;
    }

    public double getPayFee() {
        return payFee;
    }

    public long getPayTime() {
        return payTime;
    }

    public int getPayType() {
        return payType;
    }

    public int getRealCount() {
        return realCount;
    }

    public double getRealFee() {
        return realFee;
    }

    public String getReason() {
        return reason;
    }

    public int getRefundCount() {
        return refundCount;
    }

    public double getRefundFee() {
        return refundFee;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public String getStringdate() {
        return Stringdate;
    }

    public long getTime() {
        return time;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public int getType() {
        return type;
    }

    public int getYear() {
        return year;
    }

    /**
     * Uses the is prefix that JavaBeans conventions give boolean properties, so bean-based tools
     * see a property named connected.
     */
    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceSerialNum(String deviceSerialNum) {
        this.deviceSerialNum = deviceSerialNum;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setList(List<Month> list) {
        this.list = list;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPayCount(int payCount) {
        this.payCount = payCount;
    }

    public void setPayFee(double payFee) {
        this.payFee = payFee;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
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

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRefundCount(int refundCount) {
        this.refundCount = refundCount;
    }

    public void setRefundFee(double refundFee) {
        this.refundFee = refundFee;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    /**
     * Writes the capital-S field; the parameter differs from it only in case.
     */
    public void setStringdate(String stringdate) {
        Stringdate = stringdate;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and others are not, so a record with only id
        // 5 set prints id=5 but name='null'; the list prints through each Month's own toString.
        return "DeviceList{" +
                "connected=" + connected +
                ", customerId=" + customerId +
                ", customerName='" + customerName + '\'' +
                ", modelCode='" + modelCode + '\'' +
                ", modelType=" + modelType +
                ", serialNum='" + serialNum + '\'' +
                ", deviceSerialNum='" + deviceSerialNum + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", payFee=" + payFee +
                ", payCount=" + payCount +
                ", refundCount=" + refundCount +
                ", realFee=" + realFee +
                ", realCount=" + realCount +
                ", orderStatus=" + orderStatus +
                ", payTime=" + payTime +
                ", payType=" + payType +
                ", totalFee=" + totalFee +
                ", refundFee=" + refundFee +
                ", orderNo='" + orderNo + '\'' +
                ", reason='" + reason + '\'' +
                ", count=" + count +
                ", date='" + date + '\'' +
                ", Stringdate='" + Stringdate + '\'' +
                ", year=" + year +
                ", list=" + list +
                ", time=" + time +
                ", type=" + type +
                ", fee=" + fee +
                ", createdDate='" + createdDate + '\'' +
                ", transactionId='" + transactionId + '\'' +
                '}';
    }
}
