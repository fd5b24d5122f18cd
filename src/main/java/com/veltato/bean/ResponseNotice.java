/*
 * Notice page response. NewsFragment reads the page from data when code is 200 and shows message
 * otherwise.
 */
package com.veltato.bean;

/**
 * 系统公告分页的返回。
 */
public class ResponseNotice {
    private int code;
    private String message;
    private NoticeData data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public NoticeData getData() {
        return data;
    }
}
