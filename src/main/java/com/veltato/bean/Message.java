/*
 * Plain mutable holder for one message record: a local creation time, an integer type, an int
 * value called fee that tags one message, and a device string. It is filled through the
 * four-argument constructor or the setters, and printed by toString.
 */
package com.veltato.bean;

public class Message {

    private long time;// 消息本地产生时间
    private int type;// 消息类型
    private int fee;// 用来标记一次消息的id

    private String device;

    /**
     * The no-argument constructor leaves time, type and fee at zero and device null until the
     * setters run.
     */
    public Message() {

    }

    public Message(long time, int type, int fee, String device) {
        super();
        this.time = time;
        this.type = type;
        this.fee = fee;
        this.device = device;
    }

    public String getDevice() {
        return device;
    }

    public int getFee() {
        return fee;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Message [time=" + time + ", type=" + type + ", fee=" + fee + ", device=" + device
                + "]";
    }

}
