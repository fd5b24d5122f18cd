/*
 * Read-only response holder that pairs a status code with a HomeData payload.
 */
package com.veltato.bean;

/**
 * data 为当日流水汇总（元）的返回。
 */
public class ResponseHomeData {
    private int code;
    private HomeData data;

    public int getCode() {
        return code;
    }

    public HomeData getData() {
        return data;
    }
}
