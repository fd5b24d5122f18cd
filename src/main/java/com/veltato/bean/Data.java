/*
 * Holds one response payload as plain mutable state, filled either by the no-argument constructor
 * plus setters or by the twenty-argument constructor that sets every field at once. Getters read
 * the values back and toString prints all of them. No method checks or transforms a value: each
 * accessor reads or writes exactly one field, so whatever a caller stores, null included, is what
 * later readers see. Lists are held by reference, so changes made to a list after it is set show
 * through getList, getPayFee and getRefundFee.
 */
package com.veltato.bean;

import java.util.List;

public class Data {

    /**
     * Stays null until set; toString then prints userInfo=null rather than failing, because string
     * concatenation turns a null reference into the text null.
     */
    private UserInfo userInfo;
    /**
     * Starts as an empty string rather than null only for the no-argument constructor; the
     * all-argument constructor and setToken store whatever is passed, null included.
     */
    private String token = "";
    /**
     * Nothing ties these counters together: pageIndex is never checked against pageCount, and a
     * freshly built instance holds 0 in each of them.
     */
    private int pageIndex;
    private int pageCount;
    private int pageSize;
    private int count;
    private String date;
    /**
     * Written by both setList and setDevicelist, which assign this same field, so whichever of the
     * two runs last decides what getList returns.
     */
    private List<DeviceList> list;
    private int listCount;
    /**
     * Kept as a 32-bit int, so it can hold values only up to 2147483647; its getter and setter use
     * the same type.
     */
    private int timestamp;
    private int totalCount;

    /**
     * Both fee lists stay null until set, so callers iterating them must check for null first.
     */
    private List<Transac> payFee;
    private List<Transac> refundFee;
    private String isforce;
    /**
     * Unlike the int counters, appSize and versionCode are boxed and start as null; assigning
     * getVersionCode() to an int before a value is set throws NullPointerException during
     * unboxing.
     */
    private Double appSize;
    private String version;
    private Integer versionCode;
    private String upgradeDescription;
    private String downloadUrl;

    private int realFeeCount;

    public Data() {
    }

    /**
     * Assigns parameters in declaration order with no validation; because neighbouring parameters
     * share a type (the six ints after token, the two Transac lists), swapping two arguments still
     * compiles and silently stores values in the wrong fields.
     */
    public Data(UserInfo userInfo, String token, int pageIndex, int pageCount, int pageSize, int count, String date, List<DeviceList> list, int listCount, int timestamp, int totalCount, List<Transac> payFee, List<Transac> refundFee, String isforce, Double appSize, String version, Integer versionCode, String upgradeDescription, String downloadUrl, int realFeeCount) {
        this.userInfo = userInfo;
        this.token = token;
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
        this.pageSize = pageSize;
        this.count = count;
        this.date = date;
        this.list = list;
        this.listCount = listCount;
        this.timestamp = timestamp;
        this.totalCount = totalCount;
        this.payFee = payFee;
        this.refundFee = refundFee;
        this.isforce = isforce;
        this.appSize = appSize;
        this.version = version;
        this.versionCode = versionCode;
        this.upgradeDescription = upgradeDescription;
        this.downloadUrl = downloadUrl;
        this.realFeeCount = realFeeCount;
    }

    public Double getAppSize() {
        return appSize;
    }

    public int getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getIsforce() {
        return isforce;
    }

    public List<DeviceList> getList() {
        return list;
    }

    public int getListCount() {
        return listCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<Transac> getPayFee() {
        return payFee;
    }

    public int getRealFeeCount() {
        return realFeeCount;
    }

    public List<Transac> getRefundFee() {
        return refundFee;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getUpgradeDescription() {
        return upgradeDescription;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getVersion() {
        return version;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setAppSize(Double appSize) {
        this.appSize = appSize;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Same effect as setList; both names write the one list field.
     */
    public void setDevicelist(List<DeviceList> list) {
        this.list = list;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setIsforce(String isforce) {
        this.isforce = isforce;
    }

    public void setList(List<DeviceList> list) {
        this.list = list;
    }

    public void setListCount(int listCount) {
        this.listCount = listCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPayFee(List<Transac> payFee) {
        this.payFee = payFee;
    }

    public void setRealFeeCount(int realFeeCount) {
        this.realFeeCount = realFeeCount;
    }

    public void setRefundFee(List<Transac> refundFee) {
        this.refundFee = refundFee;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setUpgradeDescription(String upgradeDescription) {
        this.upgradeDescription = upgradeDescription;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes while numbers, lists and userInfo are not, so a
        // null date prints as date='null' and an empty list as list=[]; list contents print
        // through each element's own toString.
        return "Data{" +
                "userInfo=" + userInfo +
                ", token='" + token + '\'' +
                ", pageIndex=" + pageIndex +
                ", pageCount=" + pageCount +
                ", pageSize=" + pageSize +
                ", count=" + count +
                ", date='" + date + '\'' +
                ", list=" + list +
                ", listCount=" + listCount +
                ", timestamp=" + timestamp +
                ", totalCount=" + totalCount +
                ", payFee=" + payFee +
                ", refundFee=" + refundFee +
                ", isforce='" + isforce + '\'' +
                ", appSize=" + appSize +
                ", version='" + version + '\'' +
                ", versionCode=" + versionCode +
                ", upgradeDescription='" + upgradeDescription + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", realFeeCount=" + realFeeCount +
                '}';
    }
}
