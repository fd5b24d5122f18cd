/*
 * Response holder whose code and DeviceList data are set by deserialization and exposed only
 * through getters.
 */
package com.veltato.bean;

import java.util.List;

/**
 * data 为设备或订单列表的返回。
 */
public class ResponseArray {
    private int code;
    private List<DeviceList> data;

    public int getCode() {
        return code;
    }

    public List<DeviceList> getData() {
        return data;
    }
}
