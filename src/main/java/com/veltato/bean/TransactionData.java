/*
 * Response holder that pairs a status code with a list of RefundOrder records.
 */
package com.veltato.bean;

import java.util.List;

/**
 * data 为退款记录列表的返回。
 */
public class TransactionData {
    private int code;
    private List<RefundOrder> data;

    public int getCode() {
        return code;
    }

    public List<RefundOrder> getData() {
        return data;
    }
}
