/*
 * Response holder with code, message and a list of StoreData entries, each exposed through a
 * getter and none through a setter.
 */
package com.veltato.bean;

import java.util.List;

/**
 * data 为门店/支付方式统计列表的返回。
 */
public class ResponseStore {
    private int code;
    private String message;
    private List<StoreData> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<StoreData> getData() {
        return data;
    }
}
