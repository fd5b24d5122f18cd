/*
 * Data holder for one notice with getters only. Gson fills it when NewsFragment parses a notice
 * page.
 */
package com.veltato.bean;

/**
 * 系统公告：标题、链接和推送时间（毫秒时间戳的文本）。
 */
public class MessageList {
    private String title;
    private String url;
    private String pushTime;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPushTime() {
        return pushTime;
    }
}
