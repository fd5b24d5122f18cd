/*
 * One page of notices as parsed by Gson. NewsFragment reads list and totalPage to append rows and
 * decide whether another page exists.
 */
package com.veltato.bean;

import java.util.List;

/**
 * 系统公告的一页。
 */
public class NoticeData {
    private List<MessageList> list;
    private int pageSize;
    private int totalPage;

    public List<MessageList> getList() {
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
