/*
 * Response holder that keeps data as a plain Object, so its runtime type depends on the JSON
 * parser and callers must convert it themselves.
 */
package com.veltato.bean;

/**
 * data 为任意 JSON（币种列表时是字符串数组，调用方转成 List<String>）的返回。
 */
public class ResponseListData {
    private int code;
    private String message;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
