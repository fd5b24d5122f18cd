/*
 * Generic response holder. Callers in this code compare getCode() with 200, show getMessage()
 * otherwise, and never read data.
 */
package com.veltato.bean;

/**
 * 接口统一返回：code（200 为成功）、message 和 data。
 */
public class ResponseData {
    private int code;
    private String message;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }
}
