/*
 * Response holder with a status code and a boxed Long payload, so a missing value can be null
 * rather than 0.
 */
package com.veltato.bean;

/**
 * data 为一个长整数（如首笔订单时间毫秒）的返回。
 */
public class ResponseLong {
    private int code;
    private Long data;

    public int getCode() {
        return code;
    }

    public Long getData() {
        return data;
    }
}
