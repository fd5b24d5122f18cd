/*
 * Identity of the logged-in user: customer id and name, user id, username, user type and login
 * treeId, all strings. With the no-argument constructor every field starts empty. The six-argument
 * constructor replaces them with caller values, so a field is null only when a caller passes or
 * sets null.
 */
package com.veltato.bean;

/**
 * UserInfo: 用户信息实体类
 */
public class UserInfo {

    /**
     * customerId is a string here, an int in StoreData and DataBean, and a long in
     * ResponseStoreData. Matching a user to those records needs parsing.
     */
    private String customerId   = "";  // 商户ID
    private String userId       = "";  // 用户ID
    private String customerName = "";  // 商户名称
    private String username     = "";  // 用户名
    private String userType     = "";  // 用户类型
    private String treeId       = "";  // 登录treeId

    public UserInfo(){}

    public UserInfo(String customerId, String userId, String customerName, String username, String userType, String treeId) {
        this.customerId = customerId;
        this.userId = userId;
        this.customerName = customerName;
        this.username = username;
        this.userType = userType;
        this.treeId = treeId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getTreeId() {
        return treeId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getUsername() {
        return username;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setTreeId(String treeId) {
        this.treeId = treeId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "UserInfo{" + "customerId='" + customerId + '\'' + ", userId='" + userId + '\''
               + ", customerName='" + customerName + '\'' + ", username='" + username + '\''
               + ", userType='" + userType + '\'' + ", treeId='" + treeId + '\'' + '}';
    }
}
